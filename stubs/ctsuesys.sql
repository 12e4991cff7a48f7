-- PostgreSQL stand-in for the CTSU Oracle schema (database ctsuesys): only the tables, views,
-- roles and functions that kjdk queries and calls. Loaded by stubs/setup.sh.
SET client_min_messages = warning;

-- Login roles: rdts and esys behind the JNDI data sources java:jboss/RDTSDS and
-- java:jboss/RDTSESYSDS, ALICE and BOB as database users; the five application roles.
DO $$
DECLARE
  r text;
BEGIN
  FOREACH r IN ARRAY ARRAY['rdts', 'esys', 'ALICE', 'BOB', 'RDTS_ADMIN_ROLE', 'RDTS_MOD_ROLE',
                           'CDTS_GROUP_ROLE', 'CDTS_ADMIN_ROLE', 'CTSU_MOD_ROLE'] LOOP
    IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = r) THEN
      EXECUTE format('CREATE ROLE %I', r);
    END IF;
  END LOOP;
END $$;
ALTER ROLE rdts LOGIN PASSWORD 'rdts';
ALTER ROLE esys LOGIN PASSWORD 'esys';
ALTER ROLE "ALICE" LOGIN PASSWORD 'alice';
ALTER ROLE "BOB" LOGIN PASSWORD 'bob';
GRANT "RDTS_ADMIN_ROLE", "CTSU_MOD_ROLE" TO "ALICE";
GRANT "CDTS_GROUP_ROLE" TO "BOB";

CREATE TABLE esys_users (
  user_id       varchar(30) PRIMARY KEY,
  primary_group varchar(30)
);
INSERT INTO esys_users VALUES ('ALICE', 'RDTS'), ('BOB', 'CDTS');
GRANT SELECT ON esys_users TO esys;

-- The roles granted to the connected user, as Oracle's USER_ROLE_PRIVS lists them.
CREATE VIEW user_role_privs AS
  SELECT r.rolname::varchar AS granted_role
    FROM pg_auth_members m
    JOIN pg_roles r ON r.oid = m.roleid
    JOIN pg_roles u ON u.oid = m.member
   WHERE u.rolname = current_user;
GRANT SELECT ON user_role_privs TO PUBLIC;

-- The connection name of each server.
CREATE SCHEMA rdts;
CREATE TABLE rdts.conn_names (
  server    varchar(100) PRIMARY KEY,
  conn_name varchar(30) NOT NULL
);
INSERT INTO rdts.conn_names VALUES ('localhost', 'CTSUQA');
CREATE FUNCTION rdts.get_conn_name(p_server varchar) RETURNS varchar
  LANGUAGE sql STABLE
  AS $$ SELECT conn_name FROM rdts.conn_names WHERE server = p_server $$;
GRANT USAGE ON SCHEMA rdts TO PUBLIC;
GRANT SELECT ON rdts.conn_names TO PUBLIC;

-- Preferences by module and parameter; a row for the given instance wins over one for all
-- instances (db_instance null), and the default is returned when neither exists.
CREATE SCHEMA esys_library;
CREATE TABLE esys_library.preferences (
  module_name varchar(30) NOT NULL,
  param_name  varchar(60) NOT NULL,
  db_instance varchar(30),
  value       varchar(4000)
);
INSERT INTO esys_library.preferences VALUES
  ('RDTS', 'ADMIN_EMAIL', NULL, 'rdts-admin@localhost'),
  ('CDTS', 'ADMIN_EMAIL', NULL, 'cdts-admin@localhost');
CREATE FUNCTION esys_library.get_preference_string(p_module varchar, p_param varchar,
                                                   p_default varchar, p_instance varchar)
  RETURNS varchar LANGUAGE sql STABLE
  AS $$
    SELECT coalesce((SELECT value FROM esys_library.preferences
                      WHERE module_name = p_module AND param_name = p_param
                        AND (db_instance IS NULL OR upper(db_instance) = upper(p_instance))
                      ORDER BY db_instance NULLS LAST LIMIT 1), p_default)
  $$;
GRANT USAGE ON SCHEMA esys_library TO PUBLIC;
GRANT SELECT ON esys_library.preferences TO PUBLIC;

-- The event log.
CREATE SCHEMA esys_events;
CREATE TABLE esys_events.events (
  event_id      serial PRIMARY KEY,
  event_type_id varchar(30),
  source        varchar(200),
  message       varchar(4000),
  details       varchar(4000),
  details_data  varchar(4000),
  other_info    varchar(4000),
  user_id       varchar(30),
  logged_at     timestamp DEFAULT now()
);
CREATE FUNCTION esys_events.log_event(p_event_type_id varchar, p_source varchar, p_message varchar,
                                      p_details varchar, p_details_data varchar,
                                      p_other_info varchar, p_user_id varchar)
  RETURNS void LANGUAGE sql
  AS $$
    INSERT INTO esys_events.events (event_type_id, source, message, details, details_data,
                                    other_info, user_id)
    VALUES (p_event_type_id, p_source, p_message, p_details, p_details_data, p_other_info, p_user_id)
  $$;
GRANT USAGE ON SCHEMA esys_events TO PUBLIC;
GRANT SELECT, INSERT ON esys_events.events TO PUBLIC;
GRANT USAGE ON esys_events.events_event_id_seq TO PUBLIC;

-- send_mail hands the mail to an SMTP server at once, outside the transaction, as Oracle's
-- procedure does; the server is read from mail_settings.
CREATE TABLE mail_settings (
  smtp_host varchar(100) NOT NULL DEFAULT 'localhost',
  smtp_port integer NOT NULL DEFAULT 25
);
INSERT INTO mail_settings DEFAULT VALUES;
GRANT SELECT, UPDATE ON mail_settings TO rdts;
CREATE EXTENSION plpython3u;
CREATE FUNCTION send_mail(p_from varchar, p_to varchar, p_subject varchar, p_message varchar)
  RETURNS void LANGUAGE plpython3u
  AS $$
import smtplib
from email.message import EmailMessage
settings = plpy.execute("SELECT smtp_host, smtp_port FROM mail_settings")[0]
mail = EmailMessage()
mail["From"] = p_from
mail["To"] = p_to
mail["Subject"] = p_subject
mail.set_content(p_message)
with smtplib.SMTP(settings["smtp_host"], settings["smtp_port"], timeout=10) as smtp:
    smtp.send_message(mail)
$$;

-- Rows written by SQLManager.executeBatch(Element).
CREATE TABLE odm_data (
  id      varchar(100),
  element varchar(100),
  oid     varchar(100),
  name    varchar(200),
  parent  varchar(4000),
  node    varchar(4000)
);
GRANT SELECT, INSERT, UPDATE, DELETE ON odm_data TO rdts;
