#!/usr/bin/env python3
"""Stand-in for the OUTSIDE HTTP servers the services call. It is not any real vendor's server: it was
written from the calling code in src/main/java/com/cf88/service (sms/impl/*, mis/impl/CfdAuthenticateService,
mis/impl/RegisterValidateLogService, mis/impl/WorldNewsService, mis/impl/AdvertisingService,
mis/impl/OnlineResponseService, m/impl/*), and answers each call in the form that code parses.
Python 3 standard library only.

  python3 stubs/http/standin.py [PORT ...] [--tls-port PORT --cert CERT.pem --key KEY.pem]
                                [--bind 127.0.0.1] [--data data.json] [--set NAME=VALUE ...] [--quiet]
  Default: one port, 18080. Every path is served on every port. Settings: --set NAME=VALUE or env
  STANDIN_<NAME>; the names and defaults are in SETTINGS below.

Outside server        path (any port)                                        caller
  SMS LingWang         POST /sms/lingwang/send          XML <returnsms>         LingWangSMSServiceImpl
  SMS Lmobile          POST /sms/lmobile/send           XML <CSubmitState>      LmobileSMSServiceImpl
  SMS MXTONG           POST /sms/mxtong/send            XML <ROOT>              MXTONGSMSServiceImpl
  SMS MXTONG2          POST /sms/mxtong2/send, /sms/mxtong2/balance (JSON / text) MXTONG2ServiceImpl
  SMS ZHIZHEN          POST /sms/zhizhen/send, /sms/zhizhen/balance (text)     ZHIZHENSMSServiceImpl
  identity check       POST /idcheck/verify  (headers appKey/appSecret)        RegisterValidateLogService
  RGS SSO token        GET  /rgs/register?...&sign=                            CfdAuthenticateService
  CMS                  /api/newsContent/{detail,list,greaterListById}.jspx, /api/finance/list.jspx,
                       /api/advertising/list.jspx, /api/newsFlash/list.jspx   AbstractNewsService, SynNewsService
  finance calendar     GET  /api/zxFinanceData/list                            NewsCmsService (hard-coded host)
  k-line quotes        GET  /kchart/data?...&symbol=&starttime=&ktype=&Num=&Flag=[&timeformat=]  KchartsService
  market prices        GET  /market/price                                      PublicApiService (market.priceUrl)
  live studio          /zhibo/token/getToken, /zhibo/{user,article,studio,chat,message,common}/...  LiveBaseService,
                                                                               ArticleListService
  MIS self-call        GET  /public/cfd/account/fxlogin                        ArticleListService.fxlogin
  m-site news          GET  /news/searchid?no=, /news/operate?ids=             WorldNewsService
  activity/lottery     GET  /unify-activity/act/login, /unify-activity/act/<period>/{getAvailableTimes,lottery}
                                                                               CurrencyLotteryService (hard-coded https)
  Qiniu upload         POST / (multipart: token, key, file[, crc32]) -> {"hash","key"}; GET /qiniu/<bucket>/<key>
  read-back for tests  GET /_standin/state, GET /_standin/sms?phone=&gateway=, POST /_standin/reset,
                       POST /_standin/balance?gateway=&value=, POST /_standin/data/<cms.news|cms.flash|...> (JSON item)

Hard-coded hosts (not settings in the code): http://finance-api.example (port 80) and
https://activity.example, https://testactivity.example (port 443, TLS). To point them here, run the JVM with
-Djdk.net.hosts.file=FILE where FILE maps those names to 127.0.0.1 (that file then replaces DNS for the
whole JVM, so it must list every host the JVM needs, e.g. localhost and the database/Redis hosts), and run
this server on port 80 too; for the https hosts also give --tls-port 443 with a certificate for those names
that the JVM trusts (-Djavax.net.ssl.trustStore=...): stubs/http/hosts and the test certificate in stubs/http/tls
(standin.crt/standin.key, truststore.p12 with password standin) serve for that, e.g.
  python3 stubs/http/standin.py 18080 80 --tls-port 443 --cert stubs/http/tls/standin.crt --key stubs/http/tls/standin.key

Java-side settings for port 18080 (B = http://127.0.0.1:18080):
  `sms` properties: lw_url=B/sms/lingwang/send lw_userid=1001 lw_account=standin-lw lw_password=lw-pass
    lmobile_url=B/sms/lmobile/send lmobile_account=standin-lm lmobile_password=lm-pass lmobile_productNo=1012808
    mxtong_url=B/sms/mxtong/send mxtong_userId=2001 mxtong_account=standin-mx mxtong_password=mx-pass
    mxtong2_url=B/sms/mxtong2/send mxtong2_balance_url=B/sms/mxtong2/balance mxtong2_account=standin-mx2 mxtong2_password=mx2-pass
    zhizhen_msgUrl=B/sms/zhizhen/send zhizhen_balance_msgUrl=B/sms/zhizhen/balance zhizhen_account=standin-zz
    zhizhen_accountyy=standin-zzyy zhizhen_password=zz-pass
  StaticConfigData: validateUrl=B/idcheck/verify appKey=standin-id-key appSecret=standin-id-secret
  MIS SettingConfig row 1: cfdDomain=B cfdClientid=standin-client cfdKey=standin-rgs-key (cfdTourl: any, never called)
  m-site SettingConfig row 1: api=B appKey=standin-cms-key appId=standin-app commentsId=11 newsId=12
    bigPnId=21 smallPnId=22 adId=23 bannerId=24 kchartsUrl=B/kchart/data?src=m
  zhibo_apiUrl=B/zhibo     Qiniu: upload host 127.0.0.1:18080 over http, ak standin-ak, sk standin-sk, download base
    B/qiniu/<bucket>/
  JAXB names the XML replies use (root / elements): LWResult <returnsms> returnstatus, message, taskID;
    LmobileResult <CSubmitState> State, MsgID, MsgState; SmsResult (MXTONG) <ROOT> RetCode, JobID, Message.

Simple rules (so callers' error paths can be exercised):
  SMS: a phone starting with SETTINGS sms_fail_prefix ("100"), a phone that is not 5-20 digits, a wrong
       account/password, empty content or a used-up balance gives that gateway's failure reply. Balances
       start at sms_balance and go down by one per phone per accepted message.
  identity: the name/idNo(/phone) must be a row of data.json "identity" -> verifyCode 0; idNo known but
       name (or, type 3, phone) differs -> 1; idNo unknown -> 2; missing params -> 9; wrong appKey/appSecret -> 401.
  CMS: token must be MD5(cms_app_key + "&" + timeStamp) (lower- or upper-case hex), appId must be
       cms_app_id, timeStamp within cms_token_window seconds of now (0 = no window).
  k-line: symbols of data.json "kchart"; prices are a deterministic function of symbol and bar time.
  activity: phone must be 11 digits starting with 1 and not with sms_fail_prefix.
"""
import base64, hashlib, hmac, json, math, os, re, ssl, sys, threading, time, uuid, zlib
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit
from xml.sax.saxutils import escape

SETTINGS = {
    # SMS gateway accounts the callers send (the Java `sms` properties must carry the same values)
    "lw_userid": "1001", "lw_account": "standin-lw", "lw_password": "lw-pass",
    "lmobile_account": "standin-lm", "lmobile_password": "lm-pass", "lmobile_productNo": "1012808",
    "mxtong_userId": "2001", "mxtong_account": "standin-mx", "mxtong_password": "mx-pass",
    "mxtong2_account": "standin-mx2", "mxtong2_password": "mx2-pass", "mxtong2_product": "740053",
    "zhizhen_account": "standin-zz", "zhizhen_accountyy": "standin-zzyy", "zhizhen_password": "zz-pass",
    "sms_balance": "1000", "sms_fail_prefix": "100",
    # identity check headers (StaticConfigData.getAppKey()/getAppSecret())
    "idcheck_app_key": "standin-id-key", "idcheck_app_secret": "standin-id-secret",
    # RGS (SettingConfig cfdClientid / cfdKey)
    "rgs_client_id": "standin-client", "rgs_key": "standin-rgs-key", "rgs_window": "600",
    # CMS (m-site SettingConfig appKey / appId)
    "cms_app_key": "standin-cms-key", "cms_app_id": "standin-app", "cms_token_window": "600",
    # live studio: the literal values LiveBaseService sends
    "zhibo_app_id": "<APP_ID>", "zhibo_app_secret": "<APP_SECRET>",
    # Qiniu account the upload tokens are signed with
    "qiniu_ak": "standin-ak", "qiniu_sk": "standin-sk",
}
DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
DATA, STATE, LOCK = {}, {}, threading.RLock()
GATEWAYS = ("LINGWANG", "LMOBILE", "MXTONG", "MXTONG2", "ZHIZHEN")


def reset():
    global DATA
    with LOCK:
        with open(DATA_FILE, encoding="utf-8") as f:
            DATA = json.load(f)
        STATE.clear()
        STATE.update(start=datetime.now().replace(microsecond=0), seq=1000, sms=[],
                     balance={g: int(SETTINGS["sms_balance"]) for g in GATEWAYS}, idchecks=[], rgs_tokens=[],
                     zhibo_tokens={}, members={}, chat=[], msite={n["no"]: dict(n, status=1) for n in DATA["msite_news"]},
                     sessions={}, times={}, draws=[], uploads={})


def next_id():
    with LOCK:
        STATE["seq"] += 1
        return STATE["seq"]


def now_str(fmt="%Y-%m-%d %H:%M:%S", dt=None):
    return (dt or datetime.now()).strftime(fmt)


def md5(s):
    return hashlib.md5(s.encode("utf-8")).hexdigest()


# ---------------------------------------------------------------- replies
def reply(body, ctype="application/json;charset=UTF-8", status=200, headers=None):
    if not isinstance(body, (bytes, str)):
        body = json.dumps(body, ensure_ascii=False)
    return status, ctype, body.encode("utf-8") if isinstance(body, str) else body, headers or {}


def xml(body):
    return reply('<?xml version="1.0" encoding="utf-8"?>\n' + body, "text/xml;charset=UTF-8")


def text(body, status=200):
    return reply(body, "text/plain;charset=UTF-8", status)


# ---------------------------------------------------------------- SMS gateways
def sms_accept(gw, ok_auth, phones, content, account):
    """Returns (error, job, count): error is None, 'auth', 'content', 'phone' or 'balance'."""
    phones = [p.strip() for p in phones if p.strip()]
    if not ok_auth:
        return "auth", None, 0
    if not content:
        return "content", None, 0
    if not phones or any(not re.fullmatch(r"\d{5,20}", p) or p.startswith(SETTINGS["sms_fail_prefix"]) for p in phones):
        return "phone", None, 0
    with LOCK:
        if STATE["balance"][gw] < len(phones):
            return "balance", None, 0
        job = str(next_id())
        STATE["balance"][gw] -= len(phones)
        for p in phones:
            STATE["sms"].append({"gateway": gw, "phone": p, "content": content, "account": account,
                                 "jobId": job, "time": now_str()})
    return None, job, len(phones)


def sms_lingwang(req):
    p, s = req.params, SETTINGS
    ok = (p.get("userid"), p.get("account"), p.get("password")) == (s["lw_userid"], s["lw_account"], s["lw_password"])
    if p.get("action", "send") != "send":
        err, job, n = "action", None, 0
    else:
        err, job, n = sms_accept("LINGWANG", ok, p.get("mobile", "").split(","), p.get("content", ""), p.get("account"))
    msg = {None: "ok", "auth": "用户名或密码错误", "content": "短信内容为空", "phone": "手机号码错误",
           "balance": "余额不足", "action": "action参数错误"}[err]
    return xml("<returnsms>\n <returnstatus>%s</returnstatus>\n <message>%s</message>\n <remainpoint>%d</remainpoint>\n"
               " <taskID>%s</taskID>\n <successCounts>%d</successCounts>\n</returnsms>"
               % ("Success" if err is None else "Faild", msg, STATE["balance"]["LINGWANG"], job or "", n))


def sms_lmobile(req):
    p, s = req.params, SETTINGS
    ok = (p.get("sname"), p.get("spwd")) == (s["lmobile_account"], s["lmobile_password"])
    if ok and p.get("sprdid") != s["lmobile_productNo"]:
        err, job = "product", None
    else:
        err, job, _ = sms_accept("LMOBILE", ok, p.get("sdst", "").split(","), p.get("smsg", ""), p.get("sname"))
    state, msg = {None: ("0", "提交成功"), "auth": ("-1", "帐号或密码错误"), "balance": ("-2", "余额不足"),
                  "phone": ("-3", "号码错误"), "content": ("-4", "短信内容为空"), "product": ("-5", "产品编号错误")}[err]
    return xml('<CSubmitState xmlns="http://tempuri.org/">\n  <State>%s</State>\n  <MsgID>%s</MsgID>\n'
               '  <MsgState>%s</MsgState>\n  <Reserve>%d</Reserve>\n</CSubmitState>'
               % (state, job or "0", msg, STATE["balance"]["LMOBILE"]))


def sms_mxtong(req):
    p, s = req.params, SETTINGS
    ok = (p.get("UserID"), p.get("Account"), p.get("Password")) == (s["mxtong_userId"], s["mxtong_account"], s["mxtong_password"])
    phones = p.get("Phones", "").split(";")
    err, job, n = sms_accept("MXTONG", ok, phones, p.get("Content", ""), p.get("Account"))
    msg = {None: "", "auth": "用户名或密码错误", "content": "短信内容为空", "phone": "手机号码错误", "balance": "余额不足"}[err]
    return xml('<ROOT xmlns="JobSendedDescription">\n  <RetCode>%s</RetCode>\n  <Message>%s</Message>\n  <JobID>%s</JobID>\n'
               '  <OKPhoneCounts>%d</OKPhoneCounts>\n  <StockReduced>%d</StockReduced>\n  <ErrPhones>%s</ErrPhones>\n</ROOT>'
               % ("Sucess" if err is None else "Faild", msg, job or "", n, n,
                  escape(";".join(x for x in phones if x.strip())) if err == "phone" else ""))


def sms_mxtong2(req):
    p, s = req.params, SETTINGS
    t = now_str("%Y%m%d%H%M%S")
    bad = "101" if p.get("account") != s["mxtong2_account"] else "102" if p.get("pswd") != s["mxtong2_password"] else None
    if req.path.endswith("/balance"):                     # text: "time,result" then "product,balance" on success
        return text("%s,%s" % (t, bad) if bad else "%s,0\n%s,%d" % (t, s["mxtong2_product"], STATE["balance"]["MXTONG2"]))
    if bad:
        return reply({"time": t, "result": bad})
    if p.get("product", s["mxtong2_product"]) != s["mxtong2_product"]:
        return reply({"time": t, "result": "112"})
    msg = p.get("msg", "")
    if len(msg) > 700:
        return reply({"time": t, "result": "106"})
    err, job, _ = sms_accept("MXTONG2", True, p.get("mobile", "").split(","), msg, p.get("account"))
    code = {None: "0", "content": "106", "phone": "107", "balance": "109"}[err]
    return reply({"time": t, "result": code, "msgid": job} if job else {"time": t, "result": code})


def sms_zhizhen(req):
    p, s = req.params, SETTINGS
    if req.path.endswith("/balance"):
        ok = p.get("username") in (s["zhizhen_account"], s["zhizhen_accountyy"]) and p.get("password") == s["zhizhen_password"]
        return text("%d\r\n" % STATE["balance"]["ZHIZHEN"] if ok else "01,用户名或密码错误\r\n")
    ok = p.get("UserName") in (s["zhizhen_account"], s["zhizhen_accountyy"]) and p.get("UserPass") == s["zhizhen_password"]
    err, job, _ = sms_accept("ZHIZHEN", ok, p.get("Mobile", "").split(","), p.get("Content", ""), p.get("UserName"))
    return text({None: "03,%s" % job, "auth": "01,用户名或密码错误", "balance": "02,余额不足",
                 "phone": "04,手机号码错误", "content": "05,短信内容为空"}[err] + "\r\n")


# ---------------------------------------------------------------- identity check, RGS
def idcheck(req):
    p, h = req.params, req.headers
    def out(code, msg, vc):
        with LOCK:
            STATE["idchecks"].append({"type": p.get("type"), "name": p.get("name"), "idNo": p.get("idNo"),
                                      "phone": p.get("phone"), "verifyCode": vc, "time": now_str()})
        return reply({"code": code, "msg": msg, "data": {"verifyCode": vc, "channel": "STANDIN", "verifyMsg": msg}})
    if h.get("appKey") != SETTINGS["idcheck_app_key"] or h.get("appSecret") != SETTINGS["idcheck_app_secret"]:
        return out(401, "appKey或appSecret错误", 401)
    typ, name, idno, phone = p.get("type"), p.get("name", ""), p.get("idNo", "").upper(), p.get("phone", "")
    if typ not in ("2", "3") or not name or not idno or (typ == "3" and not phone):
        return out(1, "参数缺失", 9)
    rows = [r for r in DATA["identity"] if r["idNo"].upper() == idno]
    if not rows:
        return out(0, "库中无此号", 2)
    if rows[0]["name"] != name:
        return out(0, "姓名与身份证号不一致", 1)
    if typ == "3" and rows[0].get("phone") != phone:
        return out(0, "手机号与身份信息不一致", 1)
    return out(0, "一致", 0)


def rgs_register(req):
    q = unquote(req.raw_query)          # the caller signs the unencoded string, in this parameter order
    i = q.rfind("&sign=")
    p = req.params
    if i < 0:
        return reply({"code": "fail", "msg": "sign missing"})
    if md5(q[:i] + "&key=" + SETTINGS["rgs_key"]).lower() != q[i + 6:].lower():
        return reply({"code": "fail", "msg": "sign error"})
    if p.get("clientId") != SETTINGS["rgs_client_id"]:
        return reply({"code": "fail", "msg": "clientId error"})
    win = int(SETTINGS["rgs_window"])
    if win and (not p.get("timestamp", "").isdigit() or abs(time.time() * 1000 - int(p["timestamp"])) > win * 1000):
        return reply({"code": "fail", "msg": "timestamp expired"})
    if not p.get("loginname"):
        return reply({"code": "fail", "msg": "loginname missing"})
    token = uuid.uuid4().hex
    with LOCK:
        STATE["rgs_tokens"].append({"token": token, "loginname": p["loginname"], "remoteIp": p.get("remoteIp"),
                                    "toURL": p.get("toURL"), "time": now_str()})
    return reply({"code": "success", "result": token})


# ---------------------------------------------------------------- CMS
def cms_auth(req):
    p, win = req.params, int(SETTINGS["cms_token_window"])
    ts = p.get("timeStamp", "")
    if p.get("appId") != SETTINGS["cms_app_id"]:
        return "appId error"
    if md5(SETTINGS["cms_app_key"] + "&" + ts) != p.get("token", "").lower():
        return "token error"
    try:
        if win and abs((datetime.now() - datetime.strptime(ts, "%Y-%m-%d %H:%M:%S")).total_seconds()) > win:
            return "timeStamp expired"
    except ValueError:
        return "timeStamp error"
    return None


def page(items, p, size=20):
    n = int(p.get("pageSize") or p.get("count") or size)
    no = max(int(p.get("pageNo") or 1), 1)
    return items[(no - 1) * n: no * n]


def news_item(n, full):
    item = {k: n[k] for k in ("id", "title", "author", "source", "tagNames", "publishedUser")}
    item["sortDate"] = now_str(dt=STATE["start"] - timedelta(minutes=n["minutesAgo"]))   # HXNews.ctime, a DATETIME
    if full:
        item["txt"] = n["txt"]
    return item


def cms(req):
    err = cms_auth(req)
    if err:
        return reply({"code": 1, "message": err})
    p, name = req.params, req.path.rsplit("/", 2)
    what = name[-2] + "/" + name[-1]
    news = DATA["cms"]["news"]
    tag = p.get("tagId")
    if tag:
        news = [n for n in news if tag.isdigit() and int(tag) in n["tagIds"]]
    if what == "newsContent/detail.jspx":
        hit = [n for n in news if str(n["id"]) == p.get("contentId")]
        return reply({"code": 0, "response": news_item(hit[0], True) if hit else ""})
    if what in ("newsContent/list.jspx", "newsContent/greaterListById.jspx"):
        c = p.get("contentId") or "0"
        after = int(c) if re.fullmatch(r"-?\d+", c) else 0
        items = sorted((n for n in news if n["id"] > after), key=lambda n: n["id"], reverse=what.startswith("newsContent/list"))
        return reply({"code": 0, "response": [news_item(n, False) for n in page(items, p)]})
    if what == "finance/list.jspx":
        data, err = finance_for(p.get("releaseTime") or now_str("%Y-%m-%d"), p.get("country"), p.get("level"))
        return reply({"code": 1, "message": err} if err else {"code": 0, "response": data})
    if what == "advertising/list.jspx":
        ads = sorted((a for a in DATA["cms"]["ads"] if str(a["positionId"]) == p.get("id")), key=lambda a: a["sort"])
        return reply({"code": 0, "response": ads})
    if what == "newsFlash/list.jspx":
        items = sorted(DATA["cms"]["flash"], key=lambda f: f["minutesAgo"])[:int(p.get("count") or 10)]
        return reply({"code": 0, "response": [dict({k: v for k, v in f.items() if k != "minutesAgo"},
                      pubDate=now_str(dt=STATE["start"] - timedelta(minutes=f["minutesAgo"]))) for f in items]})
    return reply({"code": 404, "message": "no such api"}, status=404)


# ---------------------------------------------------------------- finance calendar (CMS and finance-api)
def finance_for(day, country=None, level=None):
    try:
        d = datetime.strptime(day, "%Y-%m-%d")
    except ValueError:
        return None, "releaseTime格式错误(yyyy-MM-dd)"
    wd, today, now_hm = d.weekday(), d.date() == datetime.now().date(), now_str("%H:%M")
    cs = set(country.split(",")) if country else None
    ls = set(level.split(",")) if level else None
    keep = lambda r: (cs is None or r["country"] in cs) and (ls is None or r.get("level") in ls)
    out = {"financeData": [], "financeEvent": [], "financeVacation": []}
    for i, r in enumerate(DATA["finance"]["data"]):
        if wd in r["weekdays"] and keep(r):
            released = d.date() < datetime.now().date() or (today and r["time"] <= now_hm)
            row = {k: r[k] for k in ("country", "title", "time", "level", "previous", "predict", "unit")}
            row.update(id=int(d.strftime("%Y%m%d")) * 100 + i, releaseTime=day, value=r["value"] if released else "")
            out["financeData"].append(row)
    for i, r in enumerate(DATA["finance"]["event"]):
        if wd in r["weekdays"] and keep(r):
            out["financeEvent"].append(dict({k: r[k] for k in ("country", "title", "time", "level")},
                                            id=int(d.strftime("%Y%m%d")) * 100 + 50 + i, releaseTime=day))
    for i, r in enumerate(DATA["finance"]["vacation"]):
        if (r.get("date") == d.strftime("%m-%d") or wd in r.get("weekdays", [])) and (cs is None or r["country"] in cs):
            out["financeVacation"].append({"id": int(d.strftime("%Y%m%d")) * 100 + 80 + i, "country": r["country"],
                                           "market": r["market"], "title": r["title"], "releaseTime": day})
    for k in out:
        out[k].sort(key=lambda r: r.get("time", ""))
    return out, None


def finance_api(req):
    p = req.params
    data, err = finance_for(p.get("releaseTime") or now_str("%Y-%m-%d"), p.get("country"), p.get("level"))
    if err:
        return reply({"result": 1, "msg": err})
    sections = {"1": ["financeData"], "2": ["financeEvent"], "3": ["financeVacation"]}.get(p.get("dataType"), list(data))
    return reply({"result": 0, "msg": "ok", "data": {k: data[k] for k in sections}})


# ---------------------------------------------------------------- k-line quotes
KTYPES = {"D": 86400, "1D": 86400, "DAY": 86400, "W": 604800, "WEEK": 604800, "M": 2592000, "MONTH": 2592000}


def parse_time(s):
    """starttime: empty = now, epoch seconds, epoch ms (13 digits), yyyyMMddHHmmss, yyyyMMdd, yyyy-MM-dd[ HH:mm[:ss]]."""
    s = (s or "").strip()
    if not s:
        return time.time()
    if s.isdigit() and len(s) not in (8, 14):
        return int(s) / 1000.0 if len(s) == 13 else int(s)
    for f in ("%Y%m%d%H%M%S", "%Y%m%d", "%Y-%m-%d %H:%M:%S", "%Y-%m-%d %H:%M", "%Y-%m-%d"):
        try:
            return datetime.strptime(s, f).timestamp()
        except ValueError:
            pass
    raise ValueError(s)


def price(sym, cfg, t):
    h = int(hashlib.md5(("%s:%d" % (sym, t)).encode()).hexdigest()[:8], 16) / 0xFFFFFFFF - 0.5
    wave = math.sin(t / 86400.0 * 2 * math.pi / 7) + 0.5 * math.sin(t / 3600.0 / 5)
    return cfg["base"] * (1 + cfg["vol"] * (wave + 0.3 * h))


def kchart(req):
    p = req.params
    sym, cfg = p.get("symbol", ""), DATA["kchart"].get(p.get("symbol", ""))
    if cfg is None:
        return reply({"code": 1, "msg": "symbol not found: " + sym, "data": []})
    kt = (p.get("ktype") or "1").upper()                 # minutes as a number, or D / W / M
    period = int(kt) * 60 if kt.isdigit() and int(kt) > 0 else KTYPES.get(kt)
    try:
        start, num = parse_time(p.get("starttime")), min(max(int(p.get("Num") or 100), 1), 1000)
    except ValueError:
        return reply({"code": 2, "msg": "bad starttime or Num", "data": []})
    if period is None:
        return reply({"code": 2, "msg": "bad ktype: " + kt, "data": []})
    t0, nowt = int(start) // period * period, int(time.time())
    ts = [t0 + i * period for i in range(num)] if p.get("Flag") == "1" else [t0 - i * period for i in range(num)][::-1]
    ts = [t for t in ts if t <= nowt]
    fmt = p.get("timeformat")
    if fmt:
        for a, b in (("yyyy", "%Y"), ("MM", "%m"), ("dd", "%d"), ("HH", "%H"), ("mm", "%M"), ("ss", "%S")):
            fmt = fmt.replace(a, b)
    rows, dg = [], cfg["digits"]
    for t in ts:
        o, c = price(sym, cfg, t - period), price(sym, cfg, t)
        spread = cfg["base"] * cfg["vol"] * 0.2
        rows.append({"time": datetime.fromtimestamp(t).strftime(fmt) if fmt else t, "open": round(o, dg),
                     "high": round(max(o, c) + spread * 0.5, dg), "low": round(min(o, c) - spread * 0.5, dg), "close": round(c, dg)})
    return reply({"code": 0, "msg": "ok", "symbol": sym, "ktype": kt, "digits": dg, "data": rows})


def market_price(req):
    """Current quotes of every k-line symbol (PublicApiService.cacheMarketPriceCF caches the reply as text)."""
    t = int(time.time())
    return reply({"code": 0, "time": now_str(), "data": [{"symbol": s, "price": round(price(s, c, t), c["digits"])}
                                                          for s, c in DATA["kchart"].items()]})


# ---------------------------------------------------------------- live studio ("zhibo")
def as_obj(v):
    if isinstance(v, str):
        try:
            v = json.loads(v)
        except ValueError:
            return {}
    return v if isinstance(v, dict) else {}


def zhibo_courses(day):
    nowd, hm = datetime.now(), now_str("%H:%M")
    out = []
    for c in DATA["zhibo"]["courses"]:
        if day.weekday() in c["weekdays"]:
            if day.date() != nowd.date():
                flag = "2" if day.date() < nowd.date() else "1"
            else:
                flag = "0" if c["startTime"] <= hm <= c["endTime"] else ("1" if hm < c["startTime"] else "2")
            out.append(dict(c, day=day.strftime("%Y-%m-%d"), flag=flag))
    return out


def zhibo(req):
    p, z, sub = req.params, DATA["zhibo"], req.path[len("/zhibo"):]
    ok = lambda data, **kw: reply(dict({"result": "0", "errmsg": "", "data": data}, **kw))
    fail = lambda msg, code="1", status=200: reply({"result": code, "errmsg": msg}, status=status)
    if sub == "/token/getToken":
        if (p.get("appId"), p.get("appSecret")) != (SETTINGS["zhibo_app_id"], SETTINGS["zhibo_app_secret"]):
            return fail("appId或appSecret错误", "401")
        tok = uuid.uuid4().hex
        with LOCK:
            STATE["zhibo_tokens"][tok] = time.time() + 7200
        return reply({"result": "0", "token": tok, "expires": 7200})
    if sub == "/article/getArticleList":           # called without auth headers
        codes = set((p.get("code") or "").split(",")) - {""}
        arts = [a for a in z["articles"] if (not codes or a["code"] in codes)
                and all(not p.get(k) or a.get(k) == p[k] for k in ("platform", "authorId", "systemCategory"))]
        for field, order in reversed(list(as_obj(p.get("orderByJsonStr")).items())):
            arts.sort(key=lambda a: str(a.get(field, "")), reverse=str(order).lower() == "desc")
        if p.get("hasContent") != "1":
            arts = [dict(a, detailList=[{k: v for k, v in d.items() if k != "content"} for d in a["detailList"]]) for a in arts]
        no, size = max(int(p.get("pageNo") or 1), 1), max(int(p.get("pageSize") or 10), 1)
        return ok(arts[(no - 1) * size: no * size], pageNo=no, pageSize=size, totalRecords=len(arts))
    if sub == "/common/getCourse":                   # called without auth headers
        today = datetime.now().replace(hour=0, minute=0, second=0, microsecond=0)
        days = [today] if (p.get("flag") or "D").upper() == "D" else [today - timedelta(days=today.weekday() - i) for i in range(7)]
        return ok([c for d in days for c in zhibo_courses(d)])
    with LOCK:
        live = STATE["zhibo_tokens"].get(req.headers.get("apptoken", ""), 0) > time.time()
    if req.headers.get("appsecret") != SETTINGS["zhibo_app_secret"] or not live:
        return fail("apptoken或appsecret无效", "401", 401)
    members = STATE["members"]
    if sub == "/user/getTeacherList":
        return ok([t for t in z["teachers"] if t["groupId"] == p.get("groupId")])
    if sub == "/studio/getIndexLoadData":
        g = p.get("groupId")
        return ok({"roomList": [r for r in z["rooms"] if r["id"] == g] if p.get("isGetRoomList") == "true" else [],
                   "syllabus": zhibo_courses(datetime.now()) if p.get("isGetSyllabus") == "true" else [],
                   "memberInfo": next((m for m in members.values() if m["userId"] == p.get("userId")), None)
                   if p.get("isGetMember") == "true" else None, "groupId": g, "groupType": p.get("groupType")})
    if sub == "/studio/checkMemberAndSave":
        u = as_obj(p.get("userInfo"))
        if not u.get("mobilePhone"):
            return fail("缺少手机号")
        with LOCK:
            key = (u["mobilePhone"], p.get("groupType") or u.get("groupType"))
            new = key not in members
            m = members.setdefault(key, {"userId": "u%d" % next_id(), "nickname": "用户" + u["mobilePhone"][-4:]})
            m.update(u, groupId=p.get("groupId"))
        return ok(dict(m, isNew=new))
    if sub == "/studio/login":
        u = as_obj(p.get("userInfo"))
        if p.get("type") == "visitor":
            return ok({"userId": "visitor_%d" % next_id(), "clientGroup": "visitor", "nickname": "游客"})
        hit = [m for (ph, _), m in members.items() if ph == u.get("mobilePhone")]
        return ok(hit[0]) if hit else fail("用户不存在")
    if sub == "/user/modifyNickname":
        nick, m = (p.get("nickname") or "").strip(), members.get((p.get("mobilePhone"), p.get("groupType")))
        if m is None:
            return fail("用户不存在")
        if not 2 <= len(nick) <= 20 or any(o is not m and o.get("nickname") == nick for o in members.values()):
            return fail("昵称无效或已被占用")
        m["nickname"] = nick
        return ok(m)
    if sub == "/chat/acceptMsg":
        if not p.get("content"):
            return fail("内容不能为空")
        msg = {"id": next_id(), "fromUser": as_obj(p.get("fromUser")) or p.get("fromUser"), "content": p.get("content"),
               "uiId": p.get("uiId"), "publishTime": str(int(time.time() * 1000))}
        with LOCK:
            STATE["chat"].append(msg)
        return ok(msg)
    if sub == "/chat/getAnalysts":
        ids = set((p.get("analystIds") or "").split(","))
        return ok([t for t in z["teachers"] if t["userNo"] in ids])
    if sub == "/user/getRoomCsUserList":
        return ok([c for c in z["csUsers"] if c["roomId"] == p.get("roomId")])
    if sub == "/message/loadBigImg":
        hit = [i for i in z["images"] if (i["userId"], i["publishTime"]) == (p.get("userId"), p.get("publishTime"))]
        hit += [{"maxValue": as_obj(m["content"]).get("maxValue")} for m in STATE["chat"]
                if m["publishTime"] == p.get("publishTime") and as_obj(m["content"]).get("maxValue")]
        return ok({"content": {"maxValue": hit[0]["maxValue"]}}) if hit else fail("图片不存在")
    return fail("no such api", "404", 404)


# ---------------------------------------------------------------- MIS self-call, m-site news
def fxlogin(req):
    p = req.params
    hit = [a for a in DATA["mis_accounts"] if (a["customerNumber"], a["password"]) == (p.get("customerNumber"), p.get("password"))]
    if not hit:
        return reply({"code": "500", "ch_msg": "账号或密码错误", "en_msg": "invalid account or password"})
    return reply({"code": "200", "ch_msg": {k: v for k, v in hit[0].items() if k != "password"}, "en_msg": "success"})


def msite_search(req):
    no = req.params.get("no", "")
    n = STATE["msite"].get(int(no)) if no.lstrip("-").isdigit() else None
    return reply([{"no": n["no"], "title": n["title"]}] if n else [])


def msite_operate(req):
    ids = req.params.get("ids", "")
    if not ids.strip():
        return text("-1")
    total, cms_ids = 0, {n["id"] for n in DATA["cms"]["news"]}
    with LOCK:
        for s in re.split(r"[,|_]", ids):
            if s.isdigit() and int(s) > 0 and int(s) in STATE["msite"]:   # update-only, as SynNewsService.modify
                STATE["msite"][int(s)]["status"] = 1 if int(s) in cms_ids else 0
                total += 1
    return text(str(total))


# ---------------------------------------------------------------- activity / lottery
def activity(req):
    p, parts = req.params, req.path.split("/")           # /unify-activity/act/login | /unify-activity/act/<period>/<op>
    err = lambda code, msg: reply({"code": code, "msg": msg, "data": None})
    if parts[-1] == "login" and len(parts) == 4:
        cfg = DATA["activity"].get(p.get("activityPeriods", ""))
        if not cfg or cfg["companyId"] != p.get("companyId"):
            return err("1001", "活动不存在")
        phone = p.get("phone", "")
        if not re.fullmatch(r"1\d{10}", phone) or phone.startswith(SETTINGS["sms_fail_prefix"]):
            return err("1003", "手机号码无效")
        sid = uuid.uuid4().hex.upper()
        with LOCK:
            STATE["sessions"][sid] = {"phone": phone, "period": p["activityPeriods"]}
            left = STATE["times"].setdefault((p["activityPeriods"], phone), cfg["times"])
        return reply({"code": "0", "msg": "登录成功", "data": {"phone": phone[:3] + "****" + phone[-4:], "availableTimes": left}},
                     headers={"Set-Cookie": "JSESSIONID=%s; Path=/unify-activity; HttpOnly" % sid})
    if len(parts) != 5 or parts[-1] not in ("getAvailableTimes", "lottery"):
        return err("404", "no such api")
    sid = (re.search(r"JSESSIONID=([^;\s]+)", req.headers.get("Cookie", "")) or [None, None])[1]
    s = STATE["sessions"].get(sid)
    if not s or s["period"].lower() != parts[3].lower() or s["period"] != p.get("activityPeriods", s["period"]):
        return err("401", "未登录或会话已过期")
    key, cfg = (s["period"], s["phone"]), DATA["activity"][s["period"]]
    with LOCK:
        if parts[-1] == "getAvailableTimes":
            return reply({"code": "0", "msg": "ok", "data": {"availableTimes": STATE["times"][key]}})
        if STATE["times"][key] <= 0:
            return err("1002", "抽奖次数已用完")
        STATE["times"][key] -= 1
        k = sum(1 for d in STATE["draws"] if (d["period"], d["phone"]) == key)
        roll = int(md5("%s:%s:%d" % (s["phone"], s["period"], k))[:8], 16) % sum(x["weight"] for x in cfg["prizes"])
        for prize in cfg["prizes"]:
            roll -= prize["weight"]
            if roll < 0:
                break
        STATE["draws"].append({"period": s["period"], "phone": s["phone"], "prizeId": prize["id"], "time": now_str()})
        return reply({"code": "0", "msg": "ok", "data": {"prizeId": prize["id"], "prizeName": prize["name"],
                                                          "availableTimes": STATE["times"][key]}})


# ---------------------------------------------------------------- Qiniu form upload + download
def qiniu_etag(data):
    blocks = [data[i:i + 4194304] for i in range(0, len(data), 4194304)] or [b""]
    if len(blocks) == 1:
        raw = b"\x16" + hashlib.sha1(blocks[0]).digest()
    else:
        raw = b"\x96" + hashlib.sha1(b"".join(hashlib.sha1(b).digest() for b in blocks)).digest()
    return base64.urlsafe_b64encode(raw).decode()


def qiniu_upload(req):
    hdr = {"X-Reqid": uuid.uuid4().hex[:16]}
    err = lambda status, msg: reply({"error": msg}, status=status, headers=hdr)
    f, p = req.files.get("file"), req.params
    try:
        ak, sign, pol = p.get("token", "").split(":")
        policy = json.loads(base64.urlsafe_b64decode(pol + "=" * (-len(pol) % 4)))
    except (ValueError, TypeError):
        return err(401, "bad token")
    good = base64.urlsafe_b64encode(hmac.new(SETTINGS["qiniu_sk"].encode(), pol.encode(), hashlib.sha1).digest()).decode()
    if ak != SETTINGS["qiniu_ak"] or sign != good:
        return err(401, "bad token")
    if int(policy.get("deadline", 0)) < time.time():
        return err(401, "expired token")
    if f is None:
        return err(400, "file is empty")
    bucket, _, scope_key = policy.get("scope", "").partition(":")
    key = p.get("key") or qiniu_etag(f[1])
    if scope_key and scope_key != key:
        return err(403, "key doesn't match with scope")
    if p.get("crc32") and int(p["crc32"]) != zlib.crc32(f[1]):
        return err(406, "crc32 not match")
    h = qiniu_etag(f[1])
    with LOCK:
        old = STATE["uploads"].get((bucket, key))
        if old and old["hash"] != h and not scope_key:
            return err(614, "file exists")
        STATE["uploads"][(bucket, key)] = {"hash": h, "data": f[1], "mime": f[0] or "application/octet-stream",
                                           "fsize": len(f[1]), "time": now_str()}
    return reply({"hash": h, "key": key}, headers=hdr)


def qiniu_download(req):
    path = unquote(req.path).lstrip("/")
    with LOCK:
        if path.startswith("qiniu/"):
            bucket, _, key = path[6:].partition("/")
            u = STATE["uploads"].get((bucket, key))
        else:                                             # a download domain mapped here: /<key> in any bucket
            u = next((v for (b, k), v in STATE["uploads"].items() if k == path), None)
    return reply(u["data"], u["mime"]) if u else text("not found", 404)


# ---------------------------------------------------------------- read-back for tests
def standin(req):
    what = req.path[len("/_standin/"):]
    if what == "reset" and req.method == "POST":
        reset()
        return reply({"ok": True})
    if what == "sms":
        p = req.params
        return reply({"messages": [m for m in STATE["sms"] if all(not p.get(k) or m[k] == p[k] for k in ("phone", "gateway"))],
                      "balances": STATE["balance"]})
    if what == "balance" and req.method == "POST" and req.params.get("gateway") in GATEWAYS:
        with LOCK:
            STATE["balance"][req.params["gateway"]] = int(req.params.get("value", 0))
        return reply({"balances": STATE["balance"]})
    if what.startswith("data/") and req.method == "POST":   # e.g. data/cms.news with a JSON item
        node = DATA
        for k in what[5:].split("."):
            node = node[k]
        with LOCK:
            node.append(req.json)
        return reply({"ok": True, "size": len(node)})
    if what == "state":
        with LOCK:
            s = {k: v for k, v in STATE.items() if k not in ("uploads", "members", "times", "msite", "start")}
            s.update(start=str(STATE["start"]), members=list(STATE["members"].values()), msite=list(STATE["msite"].values()),
                     times=[{"period": a, "phone": b, "left": n} for (a, b), n in STATE["times"].items()],
                     uploads=[{"bucket": b, "key": k, "hash": v["hash"], "fsize": v["fsize"], "mime": v["mime"]}
                              for (b, k), v in STATE["uploads"].items()])
        return reply(s)
    return reply({"error": "unknown"}, status=404)


ROUTES = [
    (r"/_standin/.*", standin),
    (r"/sms/lingwang/send", sms_lingwang), (r"/sms/lmobile/send", sms_lmobile), (r"/sms/mxtong/send", sms_mxtong),
    (r"/sms/mxtong2/(send|balance)", sms_mxtong2), (r"/sms/zhizhen/(send|balance)", sms_zhizhen),
    (r"/idcheck/verify", idcheck), (r"/rgs/register", rgs_register),
    (r"/api/(newsContent|finance|advertising|newsFlash)/[A-Za-z]+\.jspx", cms),
    (r"/api/zxFinanceData/list", finance_api), (r"/kchart/data", kchart), (r"/zhibo/.*", zhibo),
    (r"/market/price", market_price),
    (r"/public/cfd/account/fxlogin", fxlogin), (r"/news/searchid", msite_search), (r"/news/operate", msite_operate),
    (r"/unify-activity/act/.*", activity),
]


class Req:
    pass


def parse_multipart(body, ctype):
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    fields, files = {}, {}
    if not m:
        return fields, files
    for part in body.split(b"--" + m.group(1).encode())[1:-1]:
        head, _, val = part.strip(b"\r\n").partition(b"\r\n\r\n") if b"\r\n\r\n" in part else (part, b"", b"")
        head = head.decode("utf-8", "replace")
        name = re.search(r'name="([^"]*)"', head)
        if not name:
            continue
        if 'filename="' in head:
            mt = re.search(r"Content-Type:\s*([^\r\n]+)", head, re.I)
            files[name.group(1)] = (mt.group(1).strip() if mt else None, val)
        else:
            fields[name.group(1)] = val.decode("utf-8")
    return fields, files


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    quiet = False

    def handle_any(self):
        r = Req()
        u = urlsplit(self.path)
        r.method, r.path, r.raw_query, r.headers = self.command, u.path, u.query, self.headers
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            r.body = b""
            while True:
                n = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                r.body += self.rfile.read(n) if n else b""
                self.rfile.readline()
                if not n:
                    break
        else:
            r.body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        r.params = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        r.json, r.files = None, {}
        ctype = self.headers.get("Content-Type", "")
        if "multipart/form-data" in ctype:
            fields, r.files = parse_multipart(r.body, ctype)
            r.params.update(fields)
        elif r.body.strip()[:1] in (b"{", b"[") or "json" in ctype:
            try:
                r.json = json.loads(r.body.decode("utf-8") or "null")
                if isinstance(r.json, dict):
                    r.params.update({k: v if isinstance(v, str) else json.dumps(v, ensure_ascii=False) if isinstance(v, (dict, list))
                                     else "" if v is None else str(v).lower() if isinstance(v, bool) else str(v)
                                     for k, v in r.json.items()})
            except ValueError:
                pass
        elif r.body:
            cs = re.search(r"charset=([\w-]+)", ctype)
            r.params.update({k: v[0] for k, v in parse_qs(r.body.decode(cs.group(1) if cs else "utf-8", "replace"),
                                                           keep_blank_values=True).items()})
        try:
            if r.method == "POST" and r.path == "/":
                res = qiniu_upload(r)
            else:
                fn = next((f for pat, f in ROUTES if re.fullmatch(pat, r.path)), None)
                res = fn(r) if fn else (qiniu_download(r) if r.method == "GET" else text("not found", 404))
        except Exception as e:                                  # a bug here must not look like a good answer
            res = reply({"error": "%s: %s" % (type(e).__name__, e)}, status=500)
        status, ctype, body, headers = res
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in headers.items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    do_GET = do_POST = do_PUT = do_DELETE = handle_any

    def log_message(self, fmt, *args):
        if not self.quiet:
            sys.stderr.write("[standin %s] %s\n" % (now_str(), fmt % args))


def main(argv):
    ports, tls, cert, key, bind, sets = [], [], None, None, "127.0.0.1", []
    global DATA_FILE
    it = iter(argv)
    for a in it:
        if a == "--tls-port": tls.append(int(next(it)))
        elif a == "--cert": cert = next(it)
        elif a == "--key": key = next(it)
        elif a == "--bind": bind = next(it)
        elif a == "--data": DATA_FILE = next(it)
        elif a == "--quiet": Handler.quiet = True
        elif a == "--set": sets.append(next(it).partition("="))
        elif a.isdigit(): ports.append(int(a))
        else: sys.exit(__doc__)
    for k in SETTINGS:
        SETTINGS[k] = os.environ.get("STANDIN_" + k, SETTINGS[k])
    SETTINGS.update({k: v for k, _, v in sets})              # --set wins over the environment
    if tls and not (cert and key):
        sys.exit("--tls-port needs --cert and --key")
    reset()
    servers = []
    for port in ports or ([] if tls else [18080]):
        servers.append(ThreadingHTTPServer((bind, port), Handler))
    for port in tls:
        srv = ThreadingHTTPServer((bind, port), Handler)
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(cert, key)
        srv.socket = ctx.wrap_socket(srv.socket, server_side=True)
        servers.append(srv)
    for srv in servers:
        threading.Thread(target=srv.serve_forever, daemon=True).start()
        sys.stderr.write("standin listening on %s:%d\n" % srv.server_address[:2])
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main(sys.argv[1:])
