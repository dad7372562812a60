-- database: cf88_loginlog on mariadb
-- Stand-in for an outside database: the trading platform's user login log, which the project
-- only reads through the view v_t_user_login_cf (GtsUserLoginLogService on the session
-- loginlogSession, raw SQL: "select * from v_t_user_login_cf where id>n limit 40" and
-- "select max(id) as synid from v_t_user_login_cf"). That SQL runs on MariaDB and PostgreSQL
-- alike (lower-case names, limit n); MariaDB is used, as configured for loginlog.url.
-- action and ui_type are the platform's texts, time is a DATETIME read as text.
-- Sample rows are timed relative to load time (the last hour).
-- Safe to load again: the table is created if missing, the view replaced, the sample rows
-- replaced (their times are moved to the new load time).
-- Load: mysql -uroot cf88_loginlog < stubs/sql/loginlog.sql

CREATE TABLE IF NOT EXISTS t_user_login (
    id            BIGINT      NOT NULL AUTO_INCREMENT PRIMARY KEY,
    access_svr_id INT,
    action        VARCHAR(16) COMMENT 'LOGIN or LOGOUT',
    customerno    BIGINT,
    ip_accept     VARCHAR(64),
    ip_client     VARCHAR(64),
    ip_proxy      VARCHAR(64),
    mac           VARCHAR(64),
    name_proxy    VARCHAR(64),
    time          DATETIME,
    ui_type       VARCHAR(16) COMMENT 'PCUI, IOS or ANDROID',
    ui_version    INT,
    KEY idx_t_user_login_time (time)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE OR REPLACE VIEW v_t_user_login_cf AS
SELECT id, access_svr_id, action, customerno, ip_accept, ip_client, ip_proxy, mac, name_proxy, time, ui_type, ui_version
FROM t_user_login;

-- Sample rows: logins and a logout of real customers 81000001/81000003/81000004 and demo 91000001.
REPLACE INTO t_user_login (id, access_svr_id, action, customerno, ip_accept, ip_client, ip_proxy, mac, name_proxy,
                           time, ui_type, ui_version) VALUES
    (1, 1, 'LOGIN',  81000001, '10.1.0.1', '110.1.1.3', '', '00:1A:2B:3C:4D:01', '', NOW() - INTERVAL 50 MINUTE, 'PCUI',    310),
    (2, 2, 'LOGIN',  81000003, '10.1.0.2', '110.1.1.4', '', '00:1A:2B:3C:4D:02', '', NOW() - INTERVAL 40 MINUTE, 'IOS',     215),
    (3, 1, 'LOGOUT', 81000001, '10.1.0.1', '110.1.1.3', '', '00:1A:2B:3C:4D:01', '', NOW() - INTERVAL 30 MINUTE, 'PCUI',    310),
    (4, 2, 'LOGIN',  91000001, '10.1.0.2', '110.1.1.2', '', '00:1A:2B:3C:4D:03', '', NOW() - INTERVAL 20 MINUTE, 'ANDROID', 220),
    (5, 1, 'LOGIN',  81000004, '10.1.0.1', '110.1.1.5', '10.9.9.9', '00:1A:2B:3C:4D:04', 'proxy-1', NOW() - INTERVAL 10 MINUTE, 'PCUI', 310);
