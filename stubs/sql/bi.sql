-- database: cf88_bi on mariadb
-- Stand-in for an outside database: the BI source of the app event log, which the project only
-- reads through the view v_app_log_cf (GtsBiAppLogService on the session biSession, raw SQL).
-- MariaDB, because that SQL needs a case-preserving server: it reads the camelCase columns by
-- name (serverIP, ServerTimestampGMT8, operationTime, ...) and the unquoted alias
-- "as operationTime", which PostgreSQL would fold to lower case; it also uses "limit n".
-- operationTime is epoch milliseconds, ServerTimestampGMT8 and ctime are DATETIME.
-- Sample rows are timed relative to load time (the last 15 minutes), so the sync windows
-- (operationTime windows, max(operationTime) over the last 15 minutes, ctime minutes) find them.
-- Safe to load again: the table is created if missing, the view replaced, the sample rows
-- replaced (their times are moved to the new load time).
-- Load: mysql -uroot cf88_bi < stubs/sql/bi.sql

CREATE TABLE IF NOT EXISTS app_log (
    id                  BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    serverIP            VARCHAR(64),
    ServerTimestampGMT8 DATETIME,
    logType             INT,
    deviceId            VARCHAR(128),
    deviceType          VARCHAR(32),
    userType            INT          COMMENT '1 visitor, 2 demo, 3 real',
    platformType        VARCHAR(32),
    platformName        VARCHAR(64),
    accountType         VARCHAR(32),
    account             BIGINT,
    channel             VARCHAR(64),
    businessPlatform    INT,
    carrier             VARCHAR(64),
    model               VARCHAR(64),
    platformVersion     VARCHAR(32),
    deviceResolution    VARCHAR(32),
    netStatus           VARCHAR(16),
    idfa                VARCHAR(128),
    eventCategory       VARCHAR(64),
    eventAction         VARCHAR(64),
    eventLabel          VARCHAR(128),
    eventValue          VARCHAR(255),
    userIp              VARCHAR(64),
    operationTime       BIGINT       COMMENT 'epoch milliseconds',
    url                 VARCHAR(512),
    bodyBytesSent       VARCHAR(32),
    bytesSent           VARCHAR(32),
    browser             VARCHAR(128),
    ctime               DATETIME,
    KEY idx_app_log_operationTime (operationTime),
    KEY idx_app_log_ctime (ctime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE OR REPLACE VIEW v_app_log_cf AS
SELECT id, serverIP, ServerTimestampGMT8, logType, deviceId, deviceType, userType, platformType, platformName,
       accountType, account, channel, businessPlatform, carrier, model, platformVersion, deviceResolution,
       netStatus, idfa, eventCategory, eventAction, eventLabel, eventValue, userIp, operationTime, url,
       bodyBytesSent, bytesSent, browser, ctime
FROM app_log;

-- Sample rows: five events of the last 15 minutes (a visitor, a demo and two real customers).
REPLACE INTO app_log (id, serverIP, ServerTimestampGMT8, logType, deviceId, deviceType, userType, platformType,
                      platformName, accountType, account, channel, businessPlatform, carrier, model,
                      platformVersion, deviceResolution, netStatus, idfa, eventCategory, eventAction, eventLabel,
                      eventValue, userIp, operationTime, url, bodyBytesSent, bytesSent, browser, ctime) VALUES
    (1, '10.0.0.11', NOW() - INTERVAL 12 MINUTE, 1, 'dev-ios-0001', 'iPhone', 1, 'IOS', 'CF88', '', 0,
        'appstore', 1, 'CMCC', 'iPhone14,2', '17.2', '1170x2532', 'WIFI', 'IDFA-0001', 'launch', 'open', 'home',
        '', '110.1.1.1', UNIX_TIMESTAMP(NOW() - INTERVAL 12 MINUTE) * 1000, '/home', '512', '800', '', NOW() - INTERVAL 12 MINUTE),
    (2, '10.0.0.11', NOW() - INTERVAL 9 MINUTE, 1, 'dev-and-0002', 'Android', 2, 'ANDROID', 'CF88', 'demo', 91000001,
        'huawei', 1, 'CUCC', 'P40', '12', '1080x2340', '4G', '', 'trade', 'click', 'buy',
        'EURUSD', '110.1.1.2', UNIX_TIMESTAMP(NOW() - INTERVAL 9 MINUTE) * 1000, '/trade', '256', '640', '', NOW() - INTERVAL 9 MINUTE),
    (3, '10.0.0.12', NOW() - INTERVAL 6 MINUTE, 1, 'dev-ios-0003', 'iPhone', 3, 'IOS', 'CF88', 'real', 81000001,
        'appstore', 1, 'CTCC', 'iPhone13,1', '16.5', '1080x2340', 'WIFI', 'IDFA-0003', 'deposit', 'submit', 'deposit',
        '1000', '110.1.1.3', UNIX_TIMESTAMP(NOW() - INTERVAL 6 MINUTE) * 1000, '/deposit', '300', '700', '', NOW() - INTERVAL 6 MINUTE),
    (4, '10.0.0.12', NOW() - INTERVAL 4 MINUTE, 2, 'web-0004', 'PC', 3, 'WEB', 'CF88', 'real', 81000003,
        'baidu', 1, '', '', '', '1920x1080', '', '', 'news', 'view', 'news-detail',
        '1001', '110.1.1.4', UNIX_TIMESTAMP(NOW() - INTERVAL 4 MINUTE) * 1000, '/news/1001', '2048', '4096', 'Chrome 120', NOW() - INTERVAL 4 MINUTE),
    (5, '10.0.0.11', NOW() - INTERVAL 2 MINUTE, 1, 'dev-ios-0001', 'iPhone', 1, 'IOS', 'CF88', '', 0,
        'appstore', 1, 'CMCC', 'iPhone14,2', '17.2', '1170x2532', 'WIFI', 'IDFA-0001', 'launch', 'close', 'home',
        '', '110.1.1.1', UNIX_TIMESTAMP(NOW() - INTERVAL 2 MINUTE) * 1000, '/home', '128', '256', '', NOW() - INTERVAL 2 MINUTE);
