/*
 * Answers a GET by taking the path after the servlet mapping as a view name, exporting that view
 * and writing its rows as a UTF-8 JSON array.
 */
package nl.teltemex.ventureplan.export;

import java.io.IOException;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

/**
 * Servlet implementation class ExportServlet
 */
public class ExportServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
       
    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    @Override
	protected void doGet(final HttpServletRequest pReq, final HttpServletResponse pResp) 
	throws ServletException, IOException {
		String lPath = pReq.getPathInfo();
		// Removes every slash, so /projects becomes projects and /a/b becomes ab.
		lPath = lPath.replaceAll("/", "");
        pResp.setContentType("application/json; charset=UTF-8");
        pResp.setCharacterEncoding("UTF-8");
        
        // A new Export, and so a new pool lookup, is made for each request.
        Export exp = new Export();
        ResultSet res = exp.export(lPath);
        
        JSONArray out;
        
        try
        {
            out = exp.convertResultSetIntoJSON(res);
        }
        catch (Exception e)
        {
            // Any conversion failure, including a null result from export, surfaces as a
            // ServletException.
            throw new ServletException("Can not convert to JSON", e);
        }
        out.write(pResp.getWriter());
    }
}
