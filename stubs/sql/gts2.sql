-- database: gts2 on postgresql
-- Stand-in for an outside database: the trading platform's (GTS2) PostgreSQL, which the project
-- only reads (com.cf88.mapper.mispostgre.GTSDataMapper on the session postgreSession). Only the
-- tables and columns that mapper reads are here, with a few sample rows. Timestamps of the sample
-- rows are set relative to load time, so the sync jobs' time windows find them:
--   customers created in the last hour (CustomerSerivce sync, last 60 min),
--   an activation in the last 20 hours (AcountInfoService),
--   deals 10-25 minutes old (TradeLogsService sync: from 30 minutes ago to 4 minutes ago).
-- Safe to load again: tables are created if missing and sample rows are upserted (their times are
-- moved to the new load time).
-- Load: psql -h 127.0.0.1 -U postgres -d gts2 -f stubs/sql/gts2.sql

-- Customers. customer_number is the trading account number (real accounts start with 8, demo
-- accounts with 9); is_demo 0 = real, 1 = demo.
CREATE TABLE IF NOT EXISTS customer (
    id                       bigserial PRIMARY KEY,
    customer_number          bigint       NOT NULL UNIQUE,
    mobile_phone             varchar(32),
    chinese_name             varchar(64),
    email                    varchar(128),
    is_demo                  integer      NOT NULL DEFAULT 0,
    remark                   varchar(255),
    pay_switch_flow_tag_code varchar(16),
    create_date              timestamp    NOT NULL DEFAULT now(),
    last_login_time          timestamp
);
CREATE INDEX IF NOT EXISTS customer_create_date_idx ON customer (create_date);
CREATE INDEX IF NOT EXISTS customer_mobile_phone_idx ON customer (mobile_phone);

-- The customer's trading account: account_no is the account number as text (the same digits as
-- customer_number); level MIN/STD/PLA/ZER/AGT; status A (active), N (new), S, BL, D, T.
CREATE TABLE IF NOT EXISTS account (
    id                  bigserial PRIMARY KEY,
    customer_id         bigint      NOT NULL REFERENCES customer (id),
    account_no          varchar(32) NOT NULL UNIQUE,
    account_level_code  varchar(16),
    account_status_code varchar(8),
    create_date         timestamp   NOT NULL DEFAULT now()
);

-- Account activation: when the account was activated and the first deposit (profit).
CREATE TABLE IF NOT EXISTS activation (
    id            bigserial PRIMARY KEY,
    account_id    bigint        NOT NULL UNIQUE REFERENCES account (id),
    activate_time timestamp     NOT NULL,
    profit        numeric(18,2) NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS activation_activate_time_idx ON activation (activate_time);

-- Executed deals. id is the deal id (kept by the project as cf_trade_log.id), accountid the
-- account number, p_id the position id. symbol is "/"-separated: part 5 is the level code, part 8
-- the contract. symboltype 0 FX, 1 metal, 2 index, 3 oil. reason 1/2/4/81 open, 8/16/32/64/128/
-- 160/161/162 close. direction 1 buy, 2 sell.
CREATE TABLE IF NOT EXISTS deal (
    id          bigint PRIMARY KEY,
    accountid   bigint        NOT NULL,
    orderid     bigint,
    p_id        bigint,
    symbol      varchar(128),
    symboltype  integer,
    direction   integer,
    reason      integer,
    clienttype  integer,
    exectime    timestamp     NOT NULL,
    execvolume  numeric(18,2),
    execprice   numeric(18,5),
    open_price  numeric(18,5),
    profit      numeric(18,2)
);
CREATE INDEX IF NOT EXISTS deal_exectime_idx ON deal (exectime);

-- Sample rows -----------------------------------------------------------------------------------

INSERT INTO customer (id, customer_number, mobile_phone, chinese_name, email, is_demo, remark,
                      pay_switch_flow_tag_code, create_date, last_login_time) VALUES
    (1, 81000001, '13800000001', '张一', 'zhang1@example.com', 0, NULL, 'P1',
        date_trunc('second', now()::timestamp) - interval '50 minutes', date_trunc('second', now()::timestamp) - interval '5 minutes'),
    (2, 81000002, '13800000002', '李二', 'li2@example.com', 0, NULL, 'P2',
        date_trunc('second', now()::timestamp) - interval '40 minutes', NULL),
    (3, 81000003, '13800000003', '王三', 'wang3@example.com', 0, NULL, 'P1',
        date_trunc('second', now()::timestamp) - interval '30 minutes', date_trunc('second', now()::timestamp) - interval '10 minutes'),
    (4, 91000001, '13800000004', '赵四', 'zhao4@example.com', 1, NULL, NULL,
        date_trunc('second', now()::timestamp) - interval '20 minutes', NULL),
    (5, 81000004, '13800000005', '钱五', 'qian5@example.com', 0, NULL, 'P1',
        date_trunc('second', now()::timestamp) - interval '3 days', date_trunc('second', now()::timestamp) - interval '2 days')
ON CONFLICT (id) DO UPDATE SET
    customer_number = EXCLUDED.customer_number, mobile_phone = EXCLUDED.mobile_phone,
    chinese_name = EXCLUDED.chinese_name, email = EXCLUDED.email, is_demo = EXCLUDED.is_demo,
    remark = EXCLUDED.remark, pay_switch_flow_tag_code = EXCLUDED.pay_switch_flow_tag_code,
    create_date = EXCLUDED.create_date, last_login_time = EXCLUDED.last_login_time;
DO $$ BEGIN PERFORM setval(pg_get_serial_sequence('customer', 'id'), (SELECT max(id) FROM customer)); END $$;

INSERT INTO account (id, customer_id, account_no, account_level_code, account_status_code, create_date) VALUES
    (1, 1, '81000001', 'STD', 'A', date_trunc('second', now()::timestamp) - interval '50 minutes'),
    (2, 2, '81000002', 'MIN', 'N', date_trunc('second', now()::timestamp) - interval '40 minutes'),
    (3, 3, '81000003', 'AGT', 'A', date_trunc('second', now()::timestamp) - interval '30 minutes'),
    (4, 4, '91000001', 'STD', 'A', date_trunc('second', now()::timestamp) - interval '20 minutes'),
    (5, 5, '81000004', 'PLA', 'A', date_trunc('second', now()::timestamp) - interval '3 days')
ON CONFLICT (id) DO UPDATE SET
    customer_id = EXCLUDED.customer_id, account_no = EXCLUDED.account_no,
    account_level_code = EXCLUDED.account_level_code, account_status_code = EXCLUDED.account_status_code,
    create_date = EXCLUDED.create_date;
DO $$ BEGIN PERFORM setval(pg_get_serial_sequence('account', 'id'), (SELECT max(id) FROM account)); END $$;

-- 81000001 and 81000003 activated in the last 20 hours, 81000004 two days ago.
INSERT INTO activation (id, account_id, activate_time, profit) VALUES
    (1, 1, date_trunc('second', now()::timestamp) - interval '45 minutes', 1000.00),
    (2, 3, date_trunc('second', now()::timestamp) - interval '25 minutes', 500.00),
    (3, 5, date_trunc('second', now()::timestamp) - interval '2 days', 2000.00)
ON CONFLICT (id) DO UPDATE SET
    account_id = EXCLUDED.account_id, activate_time = EXCLUDED.activate_time, profit = EXCLUDED.profit;
DO $$ BEGIN PERFORM setval(pg_get_serial_sequence('activation', 'id'), (SELECT max(id) FROM activation)); END $$;

-- An open and a close of 81000001 (FX), an open of 81000003 (metal) and of 81000004 (oil).
INSERT INTO deal (id, accountid, orderid, p_id, symbol, symboltype, direction, reason, clienttype,
                  exectime, execvolume, execprice, open_price, profit) VALUES
    (900001, 81000001, 700001, 500001, 'GTS2/CF/FX/SPOT/STD/HK/FX/EURUSD_CF', 0, 1, 1, 1,
        date_trunc('second', now()::timestamp) - interval '25 minutes', 1.00, 1.08500, 1.08500, 0.00),
    (900002, 81000001, 700002, 500001, 'GTS2/CF/FX/SPOT/STD/HK/FX/EURUSD_CF', 0, 2, 8, 1,
        date_trunc('second', now()::timestamp) - interval '20 minutes', 1.00, 1.08620, 1.08500, 120.00),
    (900003, 81000003, 700003, 500002, 'GTS2/CF/METAL/SPOT/AGT/HK/METAL/XAUUSD_CF', 1, 1, 2, 2,
        date_trunc('second', now()::timestamp) - interval '15 minutes', 0.50, 2350.10000, 2350.10000, 0.00),
    (900004, 81000004, 700004, 500003, 'GTS2/CF/INDEX/SPOT/PLA/HK/INDEX/USOIL_CF', 2, 1, 4, 3,
        date_trunc('second', now()::timestamp) - interval '10 minutes', 2.00, 78.25000, 78.25000, 0.00)
ON CONFLICT (id) DO UPDATE SET
    accountid = EXCLUDED.accountid, orderid = EXCLUDED.orderid, p_id = EXCLUDED.p_id, symbol = EXCLUDED.symbol,
    symboltype = EXCLUDED.symboltype, direction = EXCLUDED.direction, reason = EXCLUDED.reason,
    clienttype = EXCLUDED.clienttype, exectime = EXCLUDED.exectime, execvolume = EXCLUDED.execvolume,
    execprice = EXCLUDED.execprice, open_price = EXCLUDED.open_price, profit = EXCLUDED.profit;
