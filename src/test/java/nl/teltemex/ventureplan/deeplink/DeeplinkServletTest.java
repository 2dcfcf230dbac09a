/*
 * Checks the deeplink servlet end to end. It inserts one row that expires a day after the
 * database's now() and one that expired a day before it. Requests then expect a redirect into the
 * cheyenne page for the first row. They expect 404 for the expired row, for a uuid with no row and
 * for a value that is not a uuid at all.
 */
package nl.teltemex.ventureplan.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.util.Base64;

import nl.teltemex.ventureplan.WebAppTestCase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DeeplinkServletTest extends WebAppTestCase
{
  private static final String VALID = "0b9c3f0e-1d2a-4c55-9e57-000000000001";
  private static final String EXPIRED = "0b9c3f0e-1d2a-4c55-9e57-000000000002";

  @BeforeClass
  public static void storeLinks() throws Exception {
    // Deleting first keeps a row left over from an interrupted earlier run from getting in the way
    // of the insert.
    removeLinks();
    execute("insert into vp_deeplinks.deeplink values ('" + VALID + "', 'project/7', now() + interval '1 day'), "
        + "('" + EXPIRED + "', 'project/8', now() - interval '1 day')");
  }

  @AfterClass
  public static void removeLinks() throws Exception {
    execute("delete from vp_deeplinks.deeplink where uuid in ('" + VALID + "', '" + EXPIRED + "')");
  }

  @Test
  public void validLinkRedirectsIntoCheyenne() throws Exception {
    HttpURLConnection lConn = get("deeplink?uuid=" + VALID);
    assertEquals(302, lConn.getResponseCode());
    // The expected PAGEID is the Base64 form of the stored target 'project/7'.
    String lPageId = Base64.getEncoder().encodeToString("project/7".getBytes());
    assertTrue(lConn.getHeaderField("Location"), lConn.getHeaderField("Location")
        .endsWith("/ventureplan/cheyenne?cddid=main&cmode=kpwindow_ventureplan&PAGEID=" + lPageId));
  }

  @Test
  public void expiredUnknownAndMalformedLinksAreNotFound() throws Exception {
    assertEquals(404, get("deeplink?uuid=" + EXPIRED).getResponseCode());
    assertEquals(404, get("deeplink?uuid=0b9c3f0e-1d2a-4c55-9e57-00000000ffff").getResponseCode());
    // A value that is not shaped like a uuid must also give 404, not a server error.
    assertEquals(404, get("deeplink?uuid=not-a-uuid").getResponseCode());
  }
}
