-- MySQL/MariaDB schema of the cf88 database (admin "mis" and m-site tables).
-- Column names are the Java field names of the com.cf88.model.mysql.*.po classes; times are epoch
-- milliseconds in BIGINT unless the column is a DATETIME. Load with: mysql -uroot cf88 < schema.sql

-- SysConfig: version-lock rows
CREATE TABLE IF NOT EXISTS `t_sys_config` (
  `id` INT NOT NULL,
  `version` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- HXNews
CREATE TABLE IF NOT EXISTS `cf_hx_news` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `no` INT NULL,
  `title` VARCHAR(500) NULL,
  `content` MEDIUMTEXT NULL,
  `status` INT NULL,
  `visibility` INT NULL,
  `share` INT NULL,
  `source` VARCHAR(255) NULL,
  `language` VARCHAR(255) NULL,
  `division_id` INT NULL,
  `division_category_id` INT NULL,
  `author` VARCHAR(255) NULL,
  `keyword` VARCHAR(500) NULL,
  `publishedUser` VARCHAR(255) NULL,
  `tag` VARCHAR(255) NULL,
  `ctime` DATETIME NULL,
  PRIMARY KEY (`id`),
  KEY `idx_no` (`no`),
  KEY `idx_division_category_id` (`division_category_id`),
  KEY `idx_ctime` (`ctime`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- MSettingConfig
CREATE TABLE IF NOT EXISTS `cf_m_setting_config` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `api` VARCHAR(500) NULL,
  `appId` VARCHAR(255) NULL,
  `appKey` VARCHAR(255) NULL,
  `commentsId` VARCHAR(255) NULL,
  `newsId` VARCHAR(255) NULL,
  `adId` VARCHAR(255) NULL,
  `bigPnId` VARCHAR(255) NULL,
  `smallPnId` VARCHAR(255) NULL,
  `bannerId` VARCHAR(255) NULL,
  `mBannerId` VARCHAR(255) NULL,
  `mPromotionId` VARCHAR(255) NULL,
  `appBannerId` VARCHAR(255) NULL,
  `appPromotionId` VARCHAR(255) NULL,
  `recommendId` VARCHAR(255) NULL,
  `academyId` VARCHAR(255) NULL,
  `indexDialogId` VARCHAR(255) NULL,
  `liveId` VARCHAR(255) NULL,
  `advertising` TEXT NULL,
  `flashTypeId` VARCHAR(500) NULL,
  `kchartsUrl` VARCHAR(1000) NULL,
  `qrcode` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- NewsFlash
CREATE TABLE IF NOT EXISTS `cf_news_flash` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `cmsid` VARCHAR(255) NULL,
  `ctime` BIGINT NULL,
  `title` TEXT NULL,
  `src` VARCHAR(1000) NULL,
  `startnum` INT NULL,
  `seedName` VARCHAR(255) NULL,
  `seedId` INT NULL,
  `tag` VARCHAR(255) NULL,
  PRIMARY KEY (`id`),
  KEY `idx_cmsid` (`cmsid`),
  KEY `idx_ctime` (`ctime`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Advertising
CREATE TABLE IF NOT EXISTS `cf_advertising` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `position` INT NULL,
  `type` INT NULL,
  `platform` VARCHAR(255) NULL,
  `accountType` VARCHAR(255) NULL,
  `isActive` VARCHAR(255) NULL,
  `userLevel` VARCHAR(255) NULL,
  `aboutType` VARCHAR(255) NULL,
  `startTime` BIGINT NULL,
  `endTime` BIGINT NULL,
  `operator` VARCHAR(255) NULL,
  `adverInfo` TEXT NULL,
  `status` INT NULL,
  `ctime` BIGINT NULL,
  `mtime` BIGINT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_position` (`position`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- BannerInfo
CREATE TABLE IF NOT EXISTS `cf_banner_info` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `url` VARCHAR(1000) NULL,
  `href` VARCHAR(1000) NULL,
  `status` INT NULL,
  `sequence` INT NULL,
  `imgDate` BIGINT NULL,
  `expDate` BIGINT NULL,
  `createdDate` BIGINT NULL,
  `updatedDate` BIGINT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- BiAppLog: the monthly tables of the BI app log, 0001 to 0012
CREATE TABLE IF NOT EXISTS `cf_bi_applog_0001` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `synId` BIGINT NULL,
  `serverIP` VARCHAR(255) NULL,
  `serverTimestampGMT8` BIGINT NULL,
  `logType` INT NULL,
  `deviceId` VARCHAR(255) NULL,
  `deviceType` VARCHAR(255) NULL,
  `userType` INT NULL,
  `platformType` VARCHAR(255) NULL,
  `platformName` VARCHAR(255) NULL,
  `accountType` VARCHAR(255) NULL,
  `account` BIGINT NULL,
  `channel` VARCHAR(255) NULL,
  `businessPlatform` INT NULL,
  `carrier` VARCHAR(255) NULL,
  `model` VARCHAR(255) NULL,
  `platformVersion` VARCHAR(255) NULL,
  `deviceResolution` VARCHAR(255) NULL,
  `netStatus` VARCHAR(255) NULL,
  `idfa` VARCHAR(255) NULL,
  `eventCategory` VARCHAR(255) NULL,
  `eventAction` VARCHAR(255) NULL,
  `eventLabel` VARCHAR(255) NULL,
  `eventValue` VARCHAR(255) NULL,
  `userIp` VARCHAR(255) NULL,
  `operationTime` BIGINT NULL,
  `url` VARCHAR(1000) NULL,
  `bodyBytesSent` VARCHAR(255) NULL,
  `bytesSent` VARCHAR(255) NULL,
  `browser` VARCHAR(1000) NULL,
  `ctime` BIGINT NULL,
  `mtime` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_mtime` (`mtime`),
  KEY `idx_synId` (`synId`),
  KEY `idx_operationTime` (`operationTime`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `cf_bi_applog_0002` LIKE `cf_bi_applog_0001`;
CREATE TABLE IF NOT EXISTS `cf_bi_applog_0003` LIKE `cf_bi_applog_0001`;
CREATE TABLE IF NOT EXISTS `cf_bi_applog_0004` LIKE `cf_bi_applog_0001`;
CREATE TABLE IF NOT EXISTS `cf_bi_applog_0005` LIKE `cf_bi_applog_0001`;
CREATE TABLE IF NOT EXISTS `cf_bi_applog_0006` LIKE `cf_bi_applog_0001`;
CREATE TABLE IF NOT EXISTS `cf_bi_applog_0007` LIKE `cf_bi_applog_0001`;
CREATE TABLE IF NOT EXISTS `cf_bi_applog_0008` LIKE `cf_bi_applog_0001`;
CREATE TABLE IF NOT EXISTS `cf_bi_applog_0009` LIKE `cf_bi_applog_0001`;
CREATE TABLE IF NOT EXISTS `cf_bi_applog_0010` LIKE `cf_bi_applog_0001`;
CREATE TABLE IF NOT EXISTS `cf_bi_applog_0011` LIKE `cf_bi_applog_0001`;
CREATE TABLE IF NOT EXISTS `cf_bi_applog_0012` LIKE `cf_bi_applog_0001`;

-- BiAppLog (the DAO table): every monthly table, read by mtime (initBiMaxTime, the month export)
DROP TABLE IF EXISTS `cf_bi_app_log`;
CREATE OR REPLACE VIEW `cf_bi_app_log` AS
SELECT * FROM `cf_bi_applog_0001`
UNION ALL SELECT * FROM `cf_bi_applog_0002`
UNION ALL SELECT * FROM `cf_bi_applog_0003`
UNION ALL SELECT * FROM `cf_bi_applog_0004`
UNION ALL SELECT * FROM `cf_bi_applog_0005`
UNION ALL SELECT * FROM `cf_bi_applog_0006`
UNION ALL SELECT * FROM `cf_bi_applog_0007`
UNION ALL SELECT * FROM `cf_bi_applog_0008`
UNION ALL SELECT * FROM `cf_bi_applog_0009`
UNION ALL SELECT * FROM `cf_bi_applog_0010`
UNION ALL SELECT * FROM `cf_bi_applog_0011`
UNION ALL SELECT * FROM `cf_bi_applog_0012`;

-- BrankRate
CREATE TABLE IF NOT EXISTS `cf_brank_rate` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `rate` VARCHAR(255) NULL,
  `changeTime` VARCHAR(255) NULL,
  `nextTime` VARCHAR(255) NULL,
  `expectation` VARCHAR(255) NULL,
  `effect` VARCHAR(255) NULL,
  `status` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ClientRecommend
CREATE TABLE IF NOT EXISTS `cf_client_recommend` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `proposalNo` VARCHAR(255) NULL,
  `proposalType` VARCHAR(8) NULL,
  `proposalStatus` VARCHAR(8) NULL,
  `proposalUser` VARCHAR(255) NULL,
  `proposalDate` DATETIME NULL,
  `isproposal` INT NULL,
  `activeStatus` VARCHAR(32) NULL,
  `newStatus` VARCHAR(32) NULL,
  `activeId` VARCHAR(255) NULL,
  `activeName` VARCHAR(255) NULL,
  `activeType` INT NULL,
  `beginDate` DATETIME NULL,
  `endDate` DATETIME NULL,
  `expDay` INT NULL,
  `expDate` VARCHAR(255) NULL,
  `lowAmount` INT NULL,
  `highAmount` DOUBLE NULL,
  `sumHighAmount` DOUBLE NULL,
  `createUser` VARCHAR(255) NULL,
  `createDate` DATETIME NULL,
  `updateUser` VARCHAR(255) NULL,
  `updateDate` DATETIME NULL,
  `approvalUser` VARCHAR(255) NULL,
  `approvalDate` DATETIME NULL,
  `disableDate` DATETIME NULL,
  PRIMARY KEY (`id`),
  KEY `idx_proposalNo` (`proposalNo`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Customer
CREATE TABLE IF NOT EXISTS `cf_customer` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `customer_number` INT NULL,
  `mobile_phone` VARCHAR(255) NULL,
  `chinese_name` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `account_level_code` VARCHAR(255) NULL,
  `levelType` VARCHAR(255) NULL,
  `account_status_code` VARCHAR(255) NULL,
  `paySwitchFlowTagCode` VARCHAR(255) NULL,
  `activetime` BIGINT NOT NULL DEFAULT 0,
  `amount` DOUBLE NOT NULL DEFAULT 0,
  `ctime` BIGINT NULL,
  `logintime` BIGINT NULL,
  `syndate` BIGINT NULL,
  `create_date` DATETIME NULL,
  `last_login_time` VARCHAR(255) NULL,
  `is_demo` INT NOT NULL DEFAULT 0,
  `remark` VARCHAR(500) NULL,
  PRIMARY KEY (`id`),
  KEY `idx_customer_number` (`customer_number`),
  KEY `idx_mobile_phone` (`mobile_phone`),
  KEY `idx_ctime` (`ctime`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- CustomerDepositDetails
CREATE TABLE IF NOT EXISTS `cf_customer_deposit_details` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dataType` INT NULL,
  `isApproval` INT NOT NULL DEFAULT 0,
  `status` INT NOT NULL DEFAULT 0,
  `loginName` VARCHAR(255) NULL,
  `mobile` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `acountStatus` VARCHAR(255) NULL,
  `amount` DOUBLE NULL,
  `correctionAmount` DOUBLE NULL,
  `finalAmount` DOUBLE NULL,
  `createdDate` DATETIME NULL,
  `updatedDate` DATETIME NULL,
  `updatedUser` VARCHAR(255) NULL,
  `approvalUser` VARCHAR(255) NULL,
  `approvedDate` DATETIME NULL,
  `approvalNo` VARCHAR(255) NULL,
  `comment` VARCHAR(1000) NULL,
  PRIMARY KEY (`id`),
  KEY `idx_createdDate` (`createdDate`),
  KEY `idx_loginName` (`loginName`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- CustomerRelation
CREATE TABLE IF NOT EXISTS `cf_customer_relation` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `customerNum` BIGINT NOT NULL DEFAULT 0,
  `demoCustomerNum` BIGINT NULL,
  `direct` BIGINT NOT NULL DEFAULT 0,
  `indirect` BIGINT NOT NULL DEFAULT 0,
  `phone` VARCHAR(255) NULL,
  `restatus` VARCHAR(3) NULL,
  `ccttime` BIGINT NULL,
  `dataType` INT NOT NULL DEFAULT 0,
  `activeTime` BIGINT NOT NULL DEFAULT 0,
  `tradeactiId` INT NULL,
  `amount_trade` DOUBLE NULL,
  `proposalNo` VARCHAR(255) NULL,
  `proposalUser` VARCHAR(255) NULL,
  `proposalDate` BIGINT NULL,
  `proposalStatus` INT NULL,
  `remark` VARCHAR(1000) NULL,
  `newdirectPhone` VARCHAR(255) NULL,
  `approvalUser` VARCHAR(255) NULL,
  `approvalDate` BIGINT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_customerNum` (`customerNum`),
  KEY `idx_demoCustomerNum` (`demoCustomerNum`),
  KEY `idx_direct` (`direct`),
  KEY `idx_proposalNo` (`proposalNo`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- DayRegActReport
CREATE TABLE IF NOT EXISTS `cf_day_reg_act_report` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `ctime` BIGINT NULL,
  `act_app` INT NOT NULL DEFAULT 0,
  `act_lp` INT NOT NULL DEFAULT 0,
  `act_other` INT NOT NULL DEFAULT 0,
  `act_total` INT NOT NULL DEFAULT 0,
  `act_reg_total` INT NOT NULL DEFAULT 0,
  `real_app` INT NOT NULL DEFAULT 0,
  `real_lp` INT NOT NULL DEFAULT 0,
  `real_other` INT NOT NULL DEFAULT 0,
  `real_total` INT NOT NULL DEFAULT 0,
  `demo_app` INT NOT NULL DEFAULT 0,
  `demo_lp` INT NOT NULL DEFAULT 0,
  `demo_other` INT NOT NULL DEFAULT 0,
  `demo_total` INT NOT NULL DEFAULT 0,
  `act_24` TEXT NULL,
  `act_reg_24` TEXT NULL,
  `real_24` TEXT NULL,
  `demo_24` TEXT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_ctime` (`ctime`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- DepositValidateLog
CREATE TABLE IF NOT EXISTS `cf_deposit_validate_log` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `loginName` VARCHAR(255) NULL,
  `mobilePhone` VARCHAR(255) NULL,
  `chineseName` VARCHAR(255) NULL,
  `bankName` VARCHAR(255) NULL,
  `target` VARCHAR(255) NULL,
  `validateResult` VARCHAR(255) NULL,
  `validateMethod` VARCHAR(255) NULL,
  `interceptStatus` VARCHAR(255) NULL,
  `createdDate` BIGINT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- LpPending
CREATE TABLE IF NOT EXISTS `cf_lp_pending` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `lpName` VARCHAR(255) NULL,
  `pendingUrl` VARCHAR(1000) NULL,
  `realUrl` VARCHAR(1000) NULL,
  `realUrls` TEXT NULL,
  `lpstatus` INT NOT NULL DEFAULT 0,
  `pageNum` BIGINT NULL,
  `createdDate` BIGINT NULL,
  `updatedDate` BIGINT NULL,
  `createdUser` VARCHAR(255) NULL,
  `updatedUser` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- LuckyAct
CREATE TABLE IF NOT EXISTS `cf_lucky_act` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `start` BIGINT NULL,
  `end` BIGINT NULL,
  `content` TEXT NULL,
  `noprzie` VARCHAR(1000) NULL,
  `notimetips` VARCHAR(1000) NULL,
  `pertimes` INT NULL,
  `which` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- LuckyActWinner
CREATE TABLE IF NOT EXISTS `cf_lucky_act_winner` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `prizeName` VARCHAR(255) NULL,
  `customerNum` INT NULL,
  `status` INT NOT NULL DEFAULT 0,
  `ctime` BIGINT NOT NULL DEFAULT 0,
  `sended` BIGINT NOT NULL DEFAULT 0,
  `remark` VARCHAR(1000) NULL,
  `aId` INT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_aId` (`aId`),
  KEY `idx_customerNum` (`customerNum`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Menu
CREATE TABLE IF NOT EXISTS `cf_menu` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `parentid` INT NOT NULL DEFAULT 9999,
  `name` VARCHAR(255) NULL,
  `url` VARCHAR(255) NULL,
  `menuType` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Messages
CREATE TABLE IF NOT EXISTS `cf_messages` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `type` INT NULL,
  `topic` VARCHAR(255) NULL,
  `message` TEXT NULL,
  `startDate` BIGINT NULL,
  `endDate` BIGINT NULL,
  `createDate` BIGINT NULL,
  `updateDate` BIGINT NULL,
  `createUser` VARCHAR(255) NULL,
  `updateUser` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- MsgTemplate
CREATE TABLE IF NOT EXISTS `cf_msg_template` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `pushType` VARCHAR(255) NULL,
  `sendType` INT NULL,
  `content` TEXT NULL,
  `remark` VARCHAR(1000) NULL,
  `status` INT NULL DEFAULT 1,
  `createdDate` BIGINT NULL,
  `updatedDate` BIGINT NULL,
  `createdUser` VARCHAR(255) NULL,
  `updatedUser` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- OnlineResponse
CREATE TABLE IF NOT EXISTS `cf_online_response` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `content` TEXT NULL,
  `createdDate` BIGINT NULL,
  `loginname` VARCHAR(255) NULL,
  `phone` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- OperatorLog
CREATE TABLE IF NOT EXISTS `cf_operator_log` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `ip` VARCHAR(255) NULL,
  `acount` VARCHAR(255) NULL,
  `op` TEXT NULL,
  `time` BIGINT NULL,
  `browser` VARCHAR(1000) NULL,
  `referer` VARCHAR(1000) NULL,
  `logOpType` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Product
CREATE TABLE IF NOT EXISTS `cf_product` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `recommendactive_id` INT NULL,
  `productType` INT NULL,
  `type` VARCHAR(255) NULL,
  `userLevel` VARCHAR(255) NULL,
  `quantity` DOUBLE NULL,
  `clintAmount` DOUBLE NULL,
  `directAmount` DOUBLE NULL,
  `indirectAmount` DOUBLE NULL,
  PRIMARY KEY (`id`),
  KEY `idx_recommendactive_id` (`recommendactive_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Question
CREATE TABLE IF NOT EXISTS `cf_question` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `questionInfo` TEXT NULL,
  `ctime` BIGINT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- RegisterUserLog
CREATE TABLE IF NOT EXISTS `cf_register_user_log` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `phone` VARCHAR(255) NULL,
  `dataType` INT NULL,
  `createdDate` BIGINT NULL,
  `updateDate` BIGINT NULL,
  `userName` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `ip` VARCHAR(255) NULL,
  `ipAddress` VARCHAR(255) NULL,
  `href` VARCHAR(1000) NULL,
  `referrer` VARCHAR(1000) NULL,
  `driverType` INT NULL,
  `utmSource` VARCHAR(255) NULL,
  `utmMedium` VARCHAR(255) NULL,
  `utmCampaign` VARCHAR(255) NULL,
  `utmContent` VARCHAR(255) NULL,
  `utmTerm` VARCHAR(255) NULL,
  `directPhone` VARCHAR(255) NULL,
  PRIMARY KEY (`id`),
  KEY `idx_phone` (`phone`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- RegisterValidateLog
CREATE TABLE IF NOT EXISTS `cf_register_validate_log` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `createdDate` BIGINT NULL,
  `loginName` VARCHAR(255) NULL,
  `mobilePhone` VARCHAR(255) NULL,
  `chineseName` VARCHAR(255) NULL,
  `idNumber` VARCHAR(255) NULL,
  `channel` VARCHAR(255) NULL,
  `creditTunnel2` VARCHAR(255) NULL,
  `validateStatus2` INT NOT NULL DEFAULT 0,
  `creditTunnel3` VARCHAR(255) NULL,
  `validateStatus3` INT NULL,
  `target` VARCHAR(255) NULL,
  `registerStatus` INT NULL,
  `registerType` INT NULL,
  `remark` VARCHAR(1000) NULL,
  PRIMARY KEY (`id`),
  KEY `idx_mobilePhone` (`mobilePhone`),
  KEY `idx_idNumber` (`idNumber`),
  KEY `idx_createdDate` (`createdDate`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Role
CREATE TABLE IF NOT EXISTS `cf_role` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `text` VARCHAR(255) NULL,
  `roleType` INT NOT NULL DEFAULT 0,
  `createdDate` BIGINT NULL,
  `updatedDate` BIGINT NULL,
  `createdUser` VARCHAR(255) NULL,
  `updatedUser` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SettingConfig
CREATE TABLE IF NOT EXISTS `cf_setting_config` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `operationsData` TEXT NULL,
  `appLottery` TEXT NULL,
  `hostName` VARCHAR(255) NULL,
  `qrcode` VARCHAR(255) NULL,
  `cfdClientid` VARCHAR(255) NULL,
  `cfdTourl` VARCHAR(500) NULL,
  `cfdKey` VARCHAR(255) NULL,
  `cfdDomain` VARCHAR(500) NULL,
  `smsRuleInfo` TEXT NULL,
  `mobileLimitTime` BIGINT NOT NULL DEFAULT 0,
  `ipLimitTime` BIGINT NOT NULL DEFAULT 0,
  `ipPerLimitSecond` BIGINT NOT NULL DEFAULT 0,
  `second` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ShortMsg
CREATE TABLE IF NOT EXISTS `cf_short_msg` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `msgType` INT NULL,
  `sendTime` BIGINT NULL,
  `sendStatus` INT NOT NULL DEFAULT 0,
  `status` INT NULL DEFAULT 1,
  `msgStatus` INT NULL,
  `userType` INT NULL,
  `ruleInfo` TEXT NULL,
  `ruleName` VARCHAR(255) NULL,
  `userLevel` VARCHAR(255) NULL,
  `sendCount` INT NULL,
  `templateId` BIGINT NULL,
  `startTime` BIGINT NULL,
  `endTime` BIGINT NULL,
  `phones` TEXT NULL,
  `createdDate` BIGINT NULL,
  `updatedDate` BIGINT NULL,
  `createdUser` VARCHAR(255) NULL,
  `updatedUser` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ShortMsgLog
CREATE TABLE IF NOT EXISTS `cf_short_msg_log` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `mobilePhone` VARCHAR(255) NULL,
  `loginName` VARCHAR(255) NULL,
  `userType` INT NULL,
  `userLevel` VARCHAR(255) NULL,
  `content` TEXT NULL,
  `pushType` VARCHAR(255) NULL,
  `sendType` INT NULL,
  `ruleName` VARCHAR(255) NULL,
  `templateId` BIGINT NULL,
  `sendStatus` INT NOT NULL DEFAULT 0,
  `sendTime` BIGINT NULL,
  `smsTunnel` INT NULL,
  `jobMsg` VARCHAR(1000) NULL,
  `jobID` VARCHAR(255) NULL,
  `createdDate` BIGINT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_sendStatus` (`sendStatus`),
  KEY `idx_mobilePhone` (`mobilePhone`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SmsCustomer
CREATE TABLE IF NOT EXISTS `cf_sms_customers` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `customerNumber` BIGINT NOT NULL DEFAULT 0,
  `loginTime` BIGINT NOT NULL DEFAULT 0,
  `tradeTime` BIGINT NOT NULL DEFAULT 0,
  `userLevel` VARCHAR(255) NULL,
  `activeTime` BIGINT NOT NULL DEFAULT 0,
  `phone` VARCHAR(255) NULL,
  `acountStatus` VARCHAR(255) NULL,
  `ctime` BIGINT NOT NULL DEFAULT 0,
  `sended` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`),
  KEY `idx_customerNumber` (`customerNumber`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SmsTunnelLog
CREATE TABLE IF NOT EXISTS `cf_sms_tunnel_log` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `company` INT NULL,
  `mainTunnel` INT NULL,
  `backup1` INT NULL,
  `backup2` INT NULL,
  `currentTunnel` INT NULL,
  `mainTunnelCount` INT NULL,
  `backup1Count` INT NULL,
  `backup2Count` INT NULL,
  `updatedUser` VARCHAR(255) NULL,
  `updatedDate` BIGINT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Tracker
CREATE TABLE IF NOT EXISTS `cf_tracker` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `loginname` VARCHAR(255) NULL,
  `relatedAccount` VARCHAR(255) NULL,
  `userName` VARCHAR(255) NULL,
  `uniques` VARCHAR(255) NULL,
  `hostname` VARCHAR(255) NULL,
  `createdDate` VARCHAR(255) NULL DEFAULT (DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s')),
  `activatedDate` VARCHAR(255) NULL,
  `href` VARCHAR(1000) NULL,
  `referrer` VARCHAR(1000) NULL,
  `channel` INT NULL,
  `ip` VARCHAR(255) NULL,
  `ipAddress` VARCHAR(255) NULL,
  `phone` VARCHAR(255) NULL,
  `idCard` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `utm_source` VARCHAR(255) NULL,
  `utm_medium` VARCHAR(255) NULL,
  `utm_campaign` VARCHAR(255) NULL,
  `utm_content` VARCHAR(255) NULL,
  `utm_term` VARCHAR(255) NULL,
  `category` VARCHAR(255) NULL,
  `userType` VARCHAR(255) NULL,
  `userLevel` VARCHAR(255) NULL,
  `userAge` VARCHAR(255) NULL,
  `gender` VARCHAR(255) NULL,
  `birthday` VARCHAR(255) NULL,
  `userAgent` VARCHAR(1000) NULL,
  `dataType` INT NULL DEFAULT NULL,
  `paySwitchFlowTagCode` VARCHAR(255) NULL,
  `agent` INT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_loginname` (`loginname`),
  KEY `idx_phone` (`phone`),
  KEY `idx_createdDate` (`createdDate`),
  KEY `idx_activatedDate` (`activatedDate`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- TradeLogs: deals of the trading platform; id is the deal id (assigned, not generated)
CREATE TABLE IF NOT EXISTS `cf_trade_log` (
  `id` BIGINT NOT NULL,
  `accountid` BIGINT NULL,
  `symbol` VARCHAR(255) NULL,
  `symbolType` INT NULL,
  `ordertype` INT NULL,
  `dostatus` INT NULL,
  `direction` INT NULL,
  `reason` INT NULL,
  `open_price` DOUBLE NULL,
  `execprice` DOUBLE NULL,
  `execvolume` DOUBLE NULL,
  `p_id` BIGINT NULL,
  `profit` DOUBLE NULL,
  `clienttype` INT NULL,
  `exectime` DATETIME NULL,
  `orderid` VARCHAR(255) NULL,
  `complianceStatus` INT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_accountid` (`accountid`),
  KEY `idx_exectime` (`exectime`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- TradeRecommendRebate
CREATE TABLE IF NOT EXISTS `cf_trade_recommend_rebate` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `ctime` BIGINT NULL,
  `current` BIGINT NULL,
  `actType` INT NULL,
  `excuteNum` INT NULL,
  `tradeId` INT NULL,
  `actId` INT NULL,
  `activeId` VARCHAR(255) NULL,
  `symbolType` INT NULL,
  `symbol` VARCHAR(255) NULL,
  `complianceStatus` INT NULL,
  `execVolume` DOUBLE NULL,
  `currentRebete` DOUBLE NOT NULL DEFAULT 0,
  `relationType` INT NULL,
  `userLevel` VARCHAR(255) NULL,
  `is_demo` INT NULL,
  `mobilePhone` VARCHAR(255) NULL,
  `chineseName` VARCHAR(255) NULL,
  `directPhone` VARCHAR(255) NULL,
  `indirectPhone` VARCHAR(255) NULL,
  `current_mobilePhone` VARCHAR(255) NULL,
  `current_chineseName` VARCHAR(255) NULL,
  `amount_trade` DOUBLE NULL,
  `lowAmount` INT NULL,
  `quantity` DOUBLE NULL,
  `user_create_date` BIGINT NULL,
  `activeTime` BIGINT NULL,
  `orderid` VARCHAR(255) NULL,
  `dealId` TEXT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_excuteNum` (`excuteNum`),
  KEY `idx_actId` (`actId`),
  KEY `idx_current` (`current`),
  KEY `idx_ctime` (`ctime`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- User
CREATE TABLE IF NOT EXISTS `cf_user` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `username` VARCHAR(255) NULL,
  `password` VARCHAR(255) NULL,
  `rid` VARCHAR(255) NULL,
  `phone` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `text` VARCHAR(255) NULL,
  `userType` INT NULL,
  `createdDate` BIGINT NULL,
  `updatedDate` BIGINT NULL,
  `createdUser` VARCHAR(255) NULL,
  `updatedUser` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- UserLoginLog
CREATE TABLE IF NOT EXISTS `cf_user_login_log` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `synid` BIGINT NULL,
  `access_svr_id` INT NULL,
  `action` INT NULL,
  `customerno` BIGINT NULL,
  `ip_accept` VARCHAR(255) NULL,
  `ip_client` VARCHAR(255) NULL,
  `ip_proxy` VARCHAR(255) NULL,
  `mac` VARCHAR(255) NULL,
  `name_proxy` VARCHAR(255) NULL,
  `time` BIGINT NULL,
  `time_client` BIGINT NOT NULL DEFAULT 0,
  `ui_type` INT NULL,
  `ui_version` INT NULL,
  `user_type` INT NULL,
  `user_level` VARCHAR(255) NULL,
  `actstatus` VARCHAR(255) NULL,
  `acttime` BIGINT NULL,
  `acounttime` BIGINT NULL,
  `utm_source` VARCHAR(255) NULL,
  `utm_medium` VARCHAR(255) NULL,
  `utm_campaign` VARCHAR(255) NULL,
  PRIMARY KEY (`id`),
  KEY `idx_synid` (`synid`),
  KEY `idx_time` (`time`),
  KEY `idx_customerno` (`customerno`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ValidateCodeLog
CREATE TABLE IF NOT EXISTS `cf_validate_code_log` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `mobilePhone` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `code` VARCHAR(255) NULL,
  `orderId` VARCHAR(255) NULL,
  `orderMsg` VARCHAR(255) NULL,
  `receiveTunnel` INT NULL,
  `codeStatus` VARCHAR(4) NOT NULL DEFAULT '0',
  `smsTunnel` INT NULL,
  `status` INT NOT NULL DEFAULT 1,
  `remark` VARCHAR(1000) NULL,
  `createdDate` BIGINT NULL,
  `updatedDate` BIGINT NULL,
  `createdUser` VARCHAR(255) NULL,
  `updatedUser` VARCHAR(255) NULL,
  PRIMARY KEY (`id`),
  KEY `idx_mobilePhone` (`mobilePhone`),
  KEY `idx_orderId` (`orderId`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- WhiteList
CREATE TABLE IF NOT EXISTS `cf_white_list` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `phone` VARCHAR(255) NULL,
  `idNumber` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `ip` VARCHAR(255) NULL,
  `status` INT NULL DEFAULT 1,
  `remark` VARCHAR(255) NULL,
  `createTime` BIGINT NULL,
  `updateTime` BIGINT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Role-menu relation (RoleMapper): one row per menu a role may open
CREATE TABLE IF NOT EXISTS `cf_role_menu` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `roleId` INT NOT NULL,
  `menuId` INT NOT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_roleId` (`roleId`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Lock rows: 1 trade rebate sync / news type 1, 2 customer sync / news type 2, 3 BI app log sync / Kafka news
INSERT IGNORE INTO `t_sys_config` (`id`, `version`) VALUES (1, 0), (2, 0), (3, 0);

-- The single settings row of the admin site (loaded by id 1); the RGS sign-on (cfd*) points at the stand-in.
INSERT IGNORE INTO `cf_setting_config` (`id`, `operationsData`, `appLottery`, `hostName`, `qrcode`, `cfdClientid`, `cfdTourl`,
  `cfdKey`, `cfdDomain`, `smsRuleInfo`, `mobileLimitTime`, `ipLimitTime`, `ipPerLimitSecond`, `second`)
VALUES (1, '{}', '{}', '127.0.0.1', 'AES_KEY_16_BYTES', 'standin-client', 'http://127.0.0.1',
  'standin-rgs-key', 'http://127.0.0.1:18080', '{}', 10, 20, 3600, 60);

-- The single settings row of the m site (loaded by id 1): the CMS, ad positions and k-line server of the
-- stand-in (stubs/http/standin.py on 127.0.0.1:18080).
INSERT IGNORE INTO `cf_m_setting_config` (`id`, `api`, `appId`, `appKey`, `commentsId`, `newsId`, `adId`, `bigPnId`, `smallPnId`,
  `bannerId`, `mBannerId`, `mPromotionId`, `appBannerId`, `appPromotionId`, `recommendId`, `academyId`, `indexDialogId`,
  `liveId`, `advertising`, `flashTypeId`, `kchartsUrl`, `qrcode`)
VALUES (1, 'http://127.0.0.1:18080', 'standin-app', 'standin-cms-key', '11', '12', '23', '21', '22',
  '24', '7', '8', '9', '10', '11', '12', '13',
  '14', '{}', '1,2,3', 'http://127.0.0.1:18080/kchart/data?src=m', 'AES_KEY_16_BYTES');
