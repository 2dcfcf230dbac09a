-- VenturePlan schema (PostgreSQL): psql -h localhost -U postgres -d test -f src/main/resources/schema.sql

-- Finan reeksen and values, stored by FinanDAO
create schema if not exists vp_finans;

create table if not exists vp_finans.reeks (
  reeks_id serial primary key,
  finan_id integer not null,
  category text not null,
  jaar integer not null,
  type text not null,
  unique (finan_id, category, jaar, type)
);

create table if not exists vp_finans.value (
  value_id serial primary key,
  reeks_id integer not null references vp_finans.reeks on delete cascade,
  code text not null,
  value real,
  level integer,
  unique (reeks_id, code)
);

create or replace function vp_finans.add_reeks(p_finan_id integer, p_cat text, p_jaar integer, p_type text,
    out p_result integer, out p_reeks_id integer) as $$
  insert into vp_finans.reeks (finan_id, category, jaar, type) values (p_finan_id, p_cat, p_jaar, p_type)
  on conflict (finan_id, category, jaar, type) do update set type = excluded.type
  returning 0, reeks_id;
$$ language sql;

create or replace function vp_finans.add_value(p_reeks_id integer, p_code text, p_value real, p_level integer,
    out p_result integer, out p_value_id integer) as $$
begin
  if not exists (select 1 from vp_finans.reeks where reeks_id = p_reeks_id) then
    p_result := 1;
    return;
  end if;
  insert into vp_finans.value (reeks_id, code, value, level) values (p_reeks_id, p_code, p_value, p_level)
  on conflict (reeks_id, code) do update set value = excluded.value, level = excluded.level
  returning 0, value_id into p_result, p_value_id;
end
$$ language plpgsql;

-- Document versions and where the docstore keeps them
create schema if not exists vp_documents;

create table if not exists vp_documents.doc_version (
  doc_version_id serial primary key,
  doc_id integer not null,
  docstore_loc text not null
);

-- the given version's location, or that of the document's newest version
create or replace function vp_documents.get_docstore_location(p_doc_id integer, p_version_id integer) returns text as $$
  select docstore_loc from vp_documents.doc_version
  where doc_version_id = p_version_id or (p_version_id is null and doc_id = p_doc_id)
  order by doc_version_id desc limit 1;
$$ language sql;

-- Deeplinks, read by the XAM dataset Deeplink
create schema if not exists vp_deeplinks;

create table if not exists vp_deeplinks.deeplink (
  uuid uuid primary key,
  target_url text not null,
  valid_until timestamp
);

-- Export views, served as /export/<name>
create or replace view export_finan as
  select r.finan_id, r.category, r.jaar as year, r.type, v.code, v.value, v.level
  from vp_finans.reeks r join vp_finans.value v on v.reeks_id = r.reeks_id;
