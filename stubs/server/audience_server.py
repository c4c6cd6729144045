#!/usr/bin/env python3
"""Stand-in for the app's backend (the uch/ios/*.php API and /uch/attachment/ images).

The real backend can't be had, so this small server answers every request the app sends
from state it holds in memory: accounts, sessions, phone codes, profiles, events and their
members, comments, uploaded pictures and feedback. Python 3 standard library only.

    python3 stubs/server/audience_server.py --port N    (N = 0 takes a free port)

It prints the port it listens on, alone on one line, on stdout, then serves until killed.
The app reaches it through the JVM proxy settings (http.proxyHost/http.proxyPort and
https.proxyHost/https.proxyPort): http requests carry absolute URLs, and an https request opens a
CONNECT tunnel in which the server speaks TLS with audience_server.pem (a self-signed test
certificate, next to this file, for the app's backend hosts) and its request log marks each request
"TLS"; dispatch ignores the host. Phone codes (phone.php) are not sent anywhere:
each is printed on stderr as "phone code <phone> <code>".

Seeded account (complete profile): username "audience", password "audience123".
"""
import argparse
import datetime
import html
import json
import re
import secrets
import ssl
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

DAY = 86400
SESSION_TIME = 30 * DAY
CODE_TIME = 30 * 60       # a phone code stays valid this long
CODE_RESEND = 20          # and the same phone gets no new code sooner than this
PAGE = 10

CLASSES = [("0", "全部"), ("1", "演出"), ("2", "讲座"), ("3", "展览"),
           ("4", "运动"), ("5", "聚会"), ("9", "其他")]  # wheel order: position 6 is class 9
CLASSNAME = dict(CLASSES)


def png(w, h, rgb):
    """A solid-colour RGB PNG."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = (b"\x00" + bytes(rgb) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def colour(n):
    return ((n * 67 + 40) % 256, (n * 139 + 90) % 256, (n * 41 + 160) % 256)


def image_type(data):
    for magic, ctype, ext in ((b"\x89PNG", "image/png", "png"), (b"\xff\xd8\xff", "image/jpeg", "jpg"),
                              (b"GIF8", "image/gif", "gif"), (b"BM", "image/bmp", "bmp")):
        if data.startswith(magic):
            return ctype, ext
    if data[:4] == b"RIFF" and data[8:12] == b"WEBP":
        return "image/webp", "webp"
    return None, None


def fmt(ts):
    return time.strftime("%Y-%m-%d %H:%M", time.localtime(ts))


def num(text, default=0.0):
    try:
        return float(text)
    except (TypeError, ValueError):
        return default


def strs(o):
    """Every scalar as a JSON string, as the app's readers cast them."""
    if isinstance(o, dict):
        return {k: strs(v) for k, v in o.items()}
    if isinstance(o, (list, tuple)):
        return [strs(v) for v in o]
    return "" if o is None else o if isinstance(o, str) else str(o)


def norm_place(name):
    name = (name or "").strip()
    return "" if name in ("", "全部", "null") else re.sub("(省|市|自治区|特别行政区)$", "", name)


def err(code, msg, **extra):
    return dict(code=code, errorMsg=msg, **extra)


class Store:
    """All server state; every request runs under one lock."""

    def __init__(self, latest_version):
        self.lock = threading.Lock()
        self.users, self.sessions, self.codes, self.files = {}, {}, [], {}
        self.events, self.pics, self.comments, self.feedback, self.openids = {}, {}, [], [], {}
        self.next_uid, self.next_pic, self.next_cid, self.last_dateline = 1, 5001, 1, 0
        self.versions = {"2": {"version": latest_version, "content": "新版本",
                               "path": "http://www.eventhub.example/uch/download/myaudience-%s.apk" % latest_version}}
        self.seed()

    # ---- helpers -------------------------------------------------------------------
    def dateline(self, ts=None):
        ts = int(ts if ts is not None else time.time())
        self.last_dateline = max(ts, self.last_dateline + 1)
        return self.last_dateline

    def add_user(self, username, password, **profile):
        uid = str(self.next_uid)
        self.next_uid += 1
        avatar = "avatar/user_%s.png" % uid
        self.files[avatar] = (png(48, 48, colour(int(uid) + 50)), "image/png")
        user = dict(uid=uid, username=username, password=password, name="", sex="0", year="", month="",
                    day="", zhiye="", mobile="", gongsi="", email="", aihao="", xuexiao="",
                    nengliang=100, avatar=avatar)
        user.update(profile)
        self.users[uid] = user
        return user

    def by_name(self, username):
        return next((u for u in self.users.values() if u["username"] == username), None)

    def session(self, auth, user):
        s = self.sessions.get(auth)
        if s and s[1] > time.time() and user in ("", s[0]):
            return s[0]
        return None

    def login_cookies(self, uid):
        token, expires = secrets.token_hex(16), int(time.time()) + SESSION_TIME
        self.sessions[token] = (uid, expires)
        # Netscape cookie date (RFC 1123 with dashes): java.util.Date(String) reads it, and so does
        # httpclient's cookie parser, which rejects the spaced form.
        t = time.gmtime(expires)
        date = "%s, %02d-%s-%d %s GMT" % ("Mon Tue Wed Thu Fri Sat Sun".split()[t.tm_wday], t.tm_mday,
                                          "Jan Feb Mar Apr May Jun Jul Aug Sep Oct Nov Dec".split()[t.tm_mon - 1],
                                          t.tm_year, time.strftime("%H:%M:%S", t))
        return ["uchome_app_auth=%s; expires=%s; path=/" % (token, date),
                "uchome_app_user=%s; expires=%s; path=/" % (uid, date)]

    def take_code(self, code, phone=None):
        """Consumes a recent code (for the phone, when given); returns its phone or None."""
        now = time.time()
        for entry in self.codes:
            if entry[1] == code and now - entry[2] < CODE_TIME and phone in (None, entry[0]):
                self.codes.remove(entry)
                return entry[0]
        return None

    @staticmethod
    def age(u):
        try:
            born, today = datetime.date(int(u["year"]), int(u["month"]), int(u["day"])), datetime.date.today()
        except ValueError:
            return ""
        return today.year - born.year - ((today.month, today.day) < (born.month, born.day))

    def userinfo(self, u):
        keys = ("uid", "username", "name", "year", "month", "day", "zhiye", "mobile", "gongsi",
                "email", "aihao", "xuexiao", "sex", "avatar", "nengliang")
        return dict({k: u[k] for k in keys}, age=self.age(u))

    def starlevel(self, e):
        return "%.1f" % (sum(e["stars"]) / len(e["stars"]))

    def status(self, e, uid):
        now = time.time()
        if uid in e["members"]:
            return "3" if e["members"][uid][0] == "pending" else "4"
        return "2" if now > e["end"] else "1" if now > e["dead"] else "0"

    def event_item(self, e, uid):
        m = e["members"]
        return dict(eventid=e["eventid"], classid=e["classid"], classname=CLASSNAME[e["classid"]],
                    poster=e["poster"], starlevel=self.starlevel(e), title=e["title"], zcr=e["zcr"],
                    jb=e["jb"], location=e["location"], province=e["province"], city=e["city"],
                    starttime=fmt(e["start"]), deadtime=fmt(e["dead"]), endtime=fmt(e["end"]),
                    limitnum=e["limitnum"], verify=e["verify"], jifeng=e["jifeng"], viewnum=e["views"],
                    membernum=len(m), shenhe=sum(1 for s in m.values() if s[0] == "pending"),
                    status=self.status(e, uid), dateline=e["start"])

    def comment_item(self, c):
        u = self.users[c["uid"]]
        pic = self.pics.get(c["picid"]) if c["kind"] == "pic" else None
        return dict(cid=c["cid"], eventid=c["eventid"] or "", picid=c["picid"] or "", avatar=u["avatar"],
                    path=pic["path"] if pic else "", username=u["username"], sex=u["sex"],
                    datetime=fmt(c["dateline"]), location=c["location"], content=c["content"],
                    starlevel="%.1f" % c["star"] if c["star"] > 0 else "", dateline=c["dateline"])

    def pic_review(self, pic):
        return next((c for c in self.comments if c["kind"] == "pic" and c["picid"] == pic["picid"]), None)

    def pic_item(self, pic):
        review, event = self.pic_review(pic), self.events.get(pic["eventid"] or "")
        talk = sum(1 for c in self.comments if c["kind"] == "text" and c["picid"] == pic["picid"])
        text = html.unescape(review["content"]) if review else ""
        return dict(picid=pic["picid"], path=pic["path"], eventid=pic["eventid"] or "",
                    title=event["title"] if event else text[:20], content=review["content"] if review else "",
                    username=self.users[pic["uid"]]["username"], datetime=fmt(pic["dateline"]),
                    dateline=pic["dateline"], starlevel="%.1f" % review["star"] if review and review["star"] else "",
                    hotheat=min(100, 10 + 2 * pic["views"] + 15 * talk))

    @staticmethod
    def perpage(p):
        return min(max(int(num(p.get("perpage"), PAGE)), 1), 50)

    def posted_pics(self):
        return [p for p in self.pics.values() if p["posted"]]

    def add_comment(self, uid, kind, eventid, picid, content, star, location="", lx="0.0", ly="0.0", ts=None):
        c = dict(cid=str(self.next_cid), uid=uid, kind=kind, eventid=eventid, picid=picid, content=content,
                 star=star, location=location, lx=lx, ly=ly, dateline=self.dateline(ts))
        self.next_cid += 1
        self.comments.append(c)
        if star > 0 and eventid and not (kind == "text" and picid):
            self.events[eventid]["stars"].append(star)
        return c

    def add_pic(self, uid, data, ext, ctype, eventid=None, ts=None, views=0):
        picid = str(self.next_pic)
        self.next_pic += 1
        path = "pic/photo_%s.%s" % (picid, ext)
        self.files[path] = (data, ctype)
        self.pics[picid] = dict(picid=picid, uid=uid, path=path, eventid=eventid, views=views,
                                posted=False, dateline=self.dateline(ts))
        return self.pics[picid]

    # ---- seed ----------------------------------------------------------------------
    def seed(self):
        now = time.time()
        midnight = time.mktime(datetime.date.today().timetuple())
        self.add_user("audience", "audience123", name="林观", sex="1", year="1990", month="5", day="20",
                      zhiye="设计师", mobile="13800138000", gongsi="星河文化", email="audience@example.com",
                      aihao="音乐、摄影", xuexiao="城南大学", nengliang=200)
        fans = [self.add_user(n, secrets.token_hex(8), name=n, sex=str(1 + i % 2)) for i, n in enumerate(
            "小林 阿杰 晓雨 大卫 米粒 老周 安娜 凯文 小鹿 木子 阿宁 橙子 海川 一帆".split())]
        # classid, title, host, guests, place, province, city, day, hour, limit, verify, energy,
        # views, base stars, longitude, latitude
        rows = [
            ("1", "夏夜露天音乐会", "城市之声", "晨光乐队、苏晴", "奥体公园中心草坪", "北京", "北京", 0, 0, 200, "0", 10, 320, 9.1, 116.391, 39.992),
            ("1", "小剧场话剧《回声》", "蓝盒子剧社", "周默、许一", "安福路小剧场", "上海", "上海", 1, 19.5, 80, "1", -20, 210, 8.6, 121.446, 31.214),
            ("2", "城市建筑漫谈", "城事研究会", "王建", "市图书馆报告厅", "北京", "北京", 3, 14, 120, "0", 5, 150, 7.8, 116.324, 39.943),
            ("2", "摄影入门公开课", "光影学堂", "陈默", "天河创意园", "广东", "广州", 5, 10, 60, "0", 5, 95, 8.2, 113.331, 23.137),
            ("3", "当代青年艺术展", "西岸美术馆", "多位青年艺术家", "西岸美术馆一层", "上海", "上海", 2, 10, 500, "0", 0, 400, 8.9, 121.460, 31.170),
            ("3", "老城影像展", "湖畔画廊", "刘一鸣", "湖畔画廊", "浙江", "杭州", 9, 9, 300, "0", 0, 60, 7.1, 120.155, 30.252),
            ("4", "环湖晨跑", "跑者联盟", "领跑员阿K", "湖滨公园东门", "浙江", "杭州", 4, 6.5, 100, "0", 15, 180, 7.5, 120.163, 30.259),
            ("4", "周末羽毛球友谊赛", "羽你同行", "省队教练李然", "南山体育馆", "广东", "深圳", 6, 15, 32, "1", -10, 75, 6.9, 113.930, 22.533),
            ("5", "读书分享会", "纸页书房", "作家林夕", "纸页书房二楼", "北京", "北京", 7, 19, 40, "0", 8, 130, 8.8, 116.410, 39.930),
            ("5", "桌游之夜", "骰子俱乐部", "店长大白", "静安桌游吧", "上海", "上海", 1, 20, 24, "0", -5, 55, 7.0, 121.448, 31.229),
            ("9", "城市定向寻宝", "户外部落", "向导阿峰", "越秀公园正门", "广东", "广州", 8, 9, 50, "0", 12, 88, 7.3, 113.270, 23.139),
            ("9", "公益植树活动", "绿色家园", "志愿者团队", "温榆河郊野公园", "北京", "北京", -2, 9, 100, "0", 20, 260, 9.4, 116.520, 40.060),
            ("9", "手作市集", "好物社", "二十位手作人", "田子坊广场", "上海", "上海", 12, 13, 150, "0", 0, 110, 7.7, 121.474, 31.209),
        ]
        joined = [9, 4, 12, 6, 1, 11, 3, 8, 0, 5, 10, 2, 7]  # distinct member counts for the ranking
        for i, r in enumerate(rows):
            eid = str(101 + i)  # never "1": CaptureTask leaves out event id 1
            start = midnight + r[7] * DAY + r[8] * 3600
            if r[7] == 0:  # today's event: later today
                start = max(now + 60, min(now + 3600, midnight + DAY - 60))
            start = int(start) // 60 * 60
            dead = now - 3600 if eid == "110" else start if r[7] == 0 else start - 3600  # 110: sign-up closed
            poster = "poster/event_%s.png" % eid
            self.files[poster] = (png(120, 160, colour(i)), "image/png")
            self.events[eid] = dict(
                eventid=eid, classid=r[0], title=r[1], zcr=r[2], jb=r[3], location=r[4], province=r[5],
                city=r[6], start=start, dead=int(dead), end=start + 3 * 3600, limitnum=r[9], verify=r[10],
                jifeng=r[11], views=r[12], stars=[r[13]], lx="%.3f" % r[14], ly="%.3f" % r[15], poster=poster,
                members={}, detail="<p>%s</p><p>主办：%s</p><p>地点：%s</p><p>欢迎报名参加！</p>" % (r[1], r[2], r[4]))
            for j, f in enumerate(fans[:joined[i]]):
                pending = r[10] == "1" and j < 2
                self.events[eid]["members"][f["uid"]] = ("pending" if pending else "approved", int(now) - DAY * (j + 1))
        self.events["103"]["members"]["1"] = ("approved", int(now) - 3600)
        self.users["1"]["nengliang"] += self.events["103"]["jifeng"]
        sayings = ["气氛很棒，下次还来！", "现场效果不错。", "人有点多，建议早点到。", "组织得很好，点赞。",
                   "值得一看。", "朋友推荐来的，没有失望。"]
        base = int(now) - 40 * 3600
        pics = []
        for k, (uid, eid) in enumerate([("2", "101"), ("3", "101"), ("4", "101"), ("5", "105"), ("6", "112"), ("1", None)]):
            pic = self.add_pic(uid, png(160, 120, colour(20 + k)), "png", "image/png", eid, base + k * 600, views=3 * k + 1)
            pic["posted"] = True
            self.add_comment(uid, "pic", eid, pic["picid"], sayings[k % 6], 8.0 + k % 3, "现场", ts=base + k * 600 + 60)
            pics.append(pic)
        for k in range(12):  # enough text reviews on 101 to need a second page
            self.add_comment(fans[k]["uid"], "text", "101", None, sayings[k % 6], [10.0, 8.0, 9.0, 6.0][k % 4],
                             "奥体公园" if k % 3 else "", ts=base + 7200 + k * 900)
        for k, (eid, pic) in enumerate([("105", None), ("112", None), ("103", None), ("101", pics[0]),
                                        ("101", pics[0]), ("101", pics[0]), ("105", pics[3])]):
            self.add_comment(fans[k + 2]["uid"], "text", eid, pic and pic["picid"], sayings[(k + 3) % 6],
                             7.0 if not pic else 0.0, ts=base + 20000 + k * 900)

    # ---- endpoints -----------------------------------------------------------------
    def login(self, p, uid, files):
        name, password = p.get("username", ""), p.get("password", "")
        if not name or not password:
            return err("-2", "请输入账号和密码"), []
        u = self.by_name(name)
        if not u or u["password"] != password:
            return err("-1", "账号或密码错误"), []
        return dict(code="0", data=dict(uid=u["uid"], username=u["username"])), self.login_cookies(u["uid"])

    def weibo(self, p, uid, files):
        uuid, token = p.get("uuid", "").strip(), p.get("token", "").strip()
        if not uuid or not token:
            return err("-1", "授权信息不完整"), []
        key = p.get("type", "") + ":" + uuid
        if key not in self.openids:
            name = p.get("name", "").strip() or "weibo_" + uuid[:8]
            if self.by_name(name):
                name += "_" + str(self.next_uid)
            self.openids[key] = self.add_user(name, None, name=p.get("name", "").strip())["uid"]
        u = self.users[self.openids[key]]
        return dict(code="0", data=dict(uid=u["uid"], username=u["username"])), self.login_cookies(u["uid"])

    def index(self, p, uid, files):
        upcoming = [self.event_item(e, uid) for e in self.events.values() if e["end"] > time.time()]
        pics = [self.pic_item(x) for x in self.posted_pics()]
        adverts = sorted(upcoming, key=lambda e: -e["viewnum"])[:3]
        return dict(code="0", data=dict(
            adverts=[dict(eventid=e["eventid"], title=e["title"], viewpath=e["poster"]) for e in adverts],
            recommond_events=sorted(upcoming, key=lambda e: -float(e["starlevel"]))[:6],
            hotpics=sorted(pics, key=lambda x: (-x["hotheat"], -x["dateline"]))[:6],
            newpics=sorted(pics, key=lambda x: -x["dateline"])[:6])), []

    def version(self, p, uid, files):
        v = self.versions.get(p.get("type", ""))
        return (dict(code="0", data=v) if v else err("1", "没有该平台的版本")), []

    def event(self, p, uid, files):
        op = p.get("op", "")
        handler = {"all": self.event_all, "class": self.event_class, "detail": self.event_detail,
                   "addevent": self.event_add, "quitevent": self.event_quit, "rank": self.event_rank}.get(op)
        return (handler(p, uid) if handler else err("-1", "未知操作")), []

    def by_start(self, events):
        return sorted(events, key=lambda e: (time.time() > e["end"], e["start"]))

    def event_all(self, p, uid):
        data = [dict(classid=cid, classname=name, classevents=[self.event_item(e, uid) for e in self.by_start(
            e for e in self.events.values() if e["classid"] == cid)]) for cid, name in CLASSES[1:]]
        return dict(code="0", data=data)

    def event_class(self, p, uid):
        cid, when = p.get("classid", "0"), p.get("time", "3")
        province, city = norm_place(p.get("province")), norm_place(p.get("city"))
        today = datetime.date.today()
        days = {"2": (today, today), "1": (today + datetime.timedelta(1),) * 2,
                "4": (today - datetime.timedelta(today.weekday()), today + datetime.timedelta(6 - today.weekday()))}
        out = []
        for e in self.by_start(self.events.values()):
            day = datetime.date.fromtimestamp(e["start"])
            if ((cid in ("", "0", "null") or e["classid"] == cid) and (not province or norm_place(e["province"]) == province)
                    and (not city or norm_place(e["city"]) == city)
                    and (when not in days or days[when][0] <= day <= days[when][1])):
                out.append(self.event_item(e, uid))
        start = max(int(num(p.get("line"), 0)), 0) if p.get("direction") == "2" else 0  # line: rows already shown
        return dict(code="0", data=dict(events=out[start:start + self.perpage(p)],
                                        classs=[dict(classid=c, classname=n) for c, n in CLASSES]))

    def event_detail(self, p, uid):
        e = self.events.get(p.get("eventid", ""))
        if not e:
            return err("-1", "活动不存在")
        e["views"] += 1
        pics = sorted((x for x in self.posted_pics() if x["eventid"] == e["eventid"]), key=lambda x: -x["dateline"])
        return dict(code="0", data=dict(
            event=dict(self.event_item(e, uid), detail=e["detail"]), verify=e["verify"],
            location_x=e["lx"], location_y=e["ly"],
            eventpics=[dict(picid=x["picid"], path=x["path"], username=self.users[x["uid"]]["username"],
                            datetime=fmt(x["dateline"]), dateline=x["dateline"]) for x in pics]))

    def event_add(self, p, uid):
        if not uid:
            return err("-100", "请先登录，才能操作")
        e, u = self.events.get(p.get("eventid", "")), self.users[uid]
        if not e:
            return err("-1", "活动不存在")
        status = self.status(e, uid)
        if status in ("3", "4"):
            return err("-2", "您已经参加了该活动")
        if status == "1":
            return err("-3", "报名已截止")
        if status == "2":
            return err("-4", "活动已结束")
        if len(e["members"]) >= e["limitnum"]:
            return err("-5", "活动人数已满")
        if u["nengliang"] + e["jifeng"] < 0:
            return err("-6", "能量不足，需要%d能量" % -e["jifeng"])
        if not all(u[k] for k in ("name", "zhiye", "xuexiao", "year")) or u["sex"] not in ("1", "2"):
            return err("-7", "请先完善个人资料")
        e["members"][uid] = ("pending" if e["verify"] == "1" else "approved", self.dateline())
        u["nengliang"] += e["jifeng"]
        return dict(code="0", data=dict(nengliang=e["jifeng"], total=u["nengliang"], status=self.status(e, uid)))

    def event_quit(self, p, uid):
        if not uid:
            return err("-100", "请先登录，才能操作")
        e = self.events.get(p.get("eventid", ""))
        if not e:
            return err("-1", "活动不存在")
        if uid not in e["members"]:
            return err("-2", "您还没有参加该活动")
        if time.time() > e["end"]:
            return err("-4", "活动已结束，不能退出")
        del e["members"][uid]
        self.users[uid]["nengliang"] -= e["jifeng"]
        return dict(code="0", data=dict(nengliang=-e["jifeng"], total=self.users[uid]["nengliang"]))

    def event_rank(self, p, uid):
        key = {"1": "starlevel", "2": "membernum", "3": "viewnum"}.get(p.get("type", ""))
        if not key:
            return err("-1", "排行类型有误", data=dict(events=[]))
        items = sorted((self.event_item(e, uid) for e in self.events.values()),
                       key=lambda e: (-float(e[key]), e["eventid"]))
        if p.get("direction") == "2":  # the next page: values below the last one shown
            cursor = num(p.get("line"), None)
            items = [] if cursor is None else [e for e in items if float(e[key]) < cursor]
        return dict(code="0", data=dict(events=items[:self.perpage(p)]))

    def comment(self, p, uid, files):
        if files or p.get("type") == "pic":
            return self.upload(p, uid, files), []
        handler = {"view": self.comment_view, "page": self.comment_page}.get(p.get("op", ""))
        if handler:
            return handler(p, uid), []
        if p.get("type") in ("subpic", "subtext"):
            return self.comment_post(p, uid), []
        return err("-1", "未知操作"), []

    def scope(self, p, everything=False):
        """(title, eventid, picture, pic comments, text comments) for the event or picture named,
        or for all comments when neither is named and everything is allowed; None if unknown."""
        picid, eid = p.get("picid", ""), p.get("eventid", "")
        if picid:
            pic = self.pics.get(picid)
            if not pic or not pic["posted"]:
                return None
            e = self.events.get(pic["eventid"] or "")
            return (e["title"] if e else "", pic["eventid"] or "", pic,
                    [c for c in self.comments if c["picid"] == picid and c["kind"] == "pic"],
                    [c for c in self.comments if c["picid"] == picid and c["kind"] == "text"])
        if eid:
            e = self.events.get(eid)
            if not e:
                return None
            return (e["title"], eid, None, [c for c in self.comments if c["eventid"] == eid and c["kind"] == "pic"],
                    [c for c in self.comments if c["eventid"] == eid and c["kind"] == "text" and not c["picid"]])
        if not everything:
            return None
        return "", "", None, [c for c in self.comments if c["kind"] == "pic"], [c for c in self.comments if c["kind"] == "text"]

    def page(self, comments, p, cursor=None):
        newest = sorted(comments, key=lambda c: -c["dateline"])
        if cursor is not None:
            newest = [c for c in newest if c["dateline"] < cursor]
        return [self.comment_item(c) for c in newest[:self.perpage(p)]]

    def comment_view(self, p, uid):
        found = self.scope(p)
        if not found:
            return err("-1", "没有找到点评", data=dict(title="", eventid="", piccomments=[], textcomments=[]))
        title, eid, pic, pics, texts = found
        if pic:
            pic["views"] += 1
        return dict(code="0", data=dict(title=title, eventid=eid, piccomments=self.page(pics, p),
                                        textcomments=self.page(texts, p)))

    def comment_page(self, p, uid):
        found, cursor = self.scope(p, everything=True), num(p.get("dateline"), None)
        if not found or cursor is None:
            return err("-1", "参数有误", data=dict(piccomments=[], textcomments=[]))
        return dict(code="0", data=dict(piccomments=self.page(found[3], p, cursor),
                                        textcomments=self.page(found[4], p, cursor)))

    def upload(self, p, uid, files):
        if not uid:
            return err("-100", "请先登录，才能操作")
        filename, data = files.get("upfile") or next(iter(files.values()), ("", b""))
        if not data:
            return err("-1", "没有收到图片")
        if len(data) > 8 * 1024 * 1024:
            return err("-2", "图片太大")
        ctype, ext = image_type(data)
        if not ctype:
            return err("-3", "文件不是图片")
        pic = self.add_pic(uid, data, ext, ctype)
        return dict(code="0", data=dict(picid=pic["picid"], path=pic["path"]))

    def comment_post(self, p, uid):
        if not uid:
            return err("-100", "请先登录，才能操作")
        eid = p.get("eventid", "")
        if eid and eid not in self.events:
            return err("-5", "活动不存在")
        content = html.escape(p.get("content", "").strip())
        star = min(max(num(p.get("starlevel")), 0.0), 10.0)
        where = dict(location=p.get("location", "").strip(), lx=p.get("location_x", "0.0"), ly=p.get("location_y", "0.0"))
        if p["type"] == "subpic":
            pic = self.pics.get(p.get("picid", ""))
            if not pic or pic["uid"] != uid:
                return err("-1", "图片不存在，请重新上传")
            if pic["posted"]:
                return err("-2", "这张图片已经发布过了")
            pic["posted"], pic["eventid"] = True, eid or None
            c = self.add_comment(uid, "pic", eid or None, pic["picid"], content, star, **where)
        else:
            picid = p.get("picid", "")
            if not content:
                return err("-3", "点评内容不能为空")
            if not eid and picid not in self.pics:
                return err("-4", "请选择要点评的活动")
            c = self.add_comment(uid, "text", eid or None, picid or None, content, star, **where)
        return dict(code="0", data=dict(cid=c["cid"], picid=c["picid"] or "", eventid=eid))

    def phone(self, p, uid, files):
        number, now = p.get("phone", "").strip(), time.time()
        if not re.fullmatch(r"1\d{10}", number):
            return dict(code="-1"), []
        if any(c[0] == number and now - c[2] < CODE_RESEND for c in self.codes):
            return dict(code="2"), []
        code = "%06d" % secrets.randbelow(10 ** 6)
        self.codes = [c for c in self.codes if now - c[2] < CODE_TIME] + [(number, code, now)]
        print("phone code %s %s" % (number, code), file=sys.stderr, flush=True)
        return dict(code="0"), []

    def register(self, p, uid, files):
        name, password, email = p.get("username", "").strip(), p.get("password", ""), p.get("email", "").strip()
        if not re.fullmatch(r"[^\s=;,'\"<>&]{2,20}", name):
            return dict(code="-2"), []
        if not re.fullmatch(r"\S{6,20}", password):
            return dict(code="-3"), []
        if password != p.get("password2", ""):
            return dict(code="-4"), []
        if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email):
            return dict(code="-5"), []
        if self.by_name(name):
            return dict(code="-6"), []
        if any(u["email"].lower() == email.lower() for u in self.users.values()):
            return dict(code="-7"), []
        phone = self.take_code(p.get("authcode", "").strip())
        if not phone:
            return dict(code="-1"), []
        u = self.add_user(name, password, email=email, mobile=phone)
        return dict(code="0", data=dict(uid=u["uid"], username=name)), []

    def user(self, p, uid, files):
        op = p.get("op", "")
        if op == "all":
            if not uid:
                return err("-100", "请先登录"), []
            return dict(code="0", data=dict(userinfo=self.userinfo(self.users[uid]))), []
        if op == "opinion":
            content = p.get("content", "").strip()
            if not content:
                return err("-1", "反馈内容不能为空"), []
            if len(content) > 1000:
                return err("-2", "反馈内容太长"), []
            self.feedback.append(dict(uid=uid or "", content=content, dateline=self.dateline()))
            return dict(code="0"), []
        if op == "edit":
            return self.edit(p, uid), []
        return err("-1", "必须传递op的值，且为edit"), []

    def edit(self, p, uid):
        if not uid:
            return err("-100", "请先登录，才能操作")
        u, kind, content = self.users[uid], p.get("type", ""), p.get("content", "").strip()
        fields = {"2": "zhiye", "3": "aihao", "4": "gongsi", "5": "xuexiao", "6": "name"}
        if kind == "1":
            if not re.fullmatch(r"\S{6,20}", p.get("content", "")):
                return err("-3", "密码不合法")
            u["password"] = p["content"]
        elif kind in fields:
            if len(content) > 50 or (not content and kind in ("2", "5", "6")):
                return err("-3", "内容格式有误")
            u[fields[kind]] = content
        elif kind == "7":
            if content not in ("1", "2"):
                return err("-3", "内容格式有误")
            u["sex"] = content
        elif kind == "8":  # "year,day,monthIndex0"
            try:
                year, day, month0 = (int(x) for x in content.split(","))
                born = datetime.date(year, month0 + 1, day)
                assert 1900 <= year and born <= datetime.date.today()
            except (ValueError, AssertionError):
                return err("-3", "内容格式有误")
            u["year"], u["month"], u["day"] = str(year), str(month0 + 1), str(day)
        elif kind == "9":
            if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", content):
                return err("-3", "内容格式有误")
            if any(o["email"].lower() == content.lower() and o is not u for o in self.users.values()):
                return err("-7", "邮箱已经注册过了")
            u["email"] = content
        elif kind == "10":
            if not re.fullmatch(r"1\d{10}", content):
                return err("-3", "内容格式有误")
            if not self.take_code(p.get("authcode", "").strip(), content):
                return err("-4", "验证码不正确")
            u["mobile"] = content
        else:
            return err("-2", "必须选择修改的类型")
        return dict(code="0", data=dict(userinfo=self.userinfo(u)))


def decode(raw, charset):
    if charset:
        try:
            return raw.decode(charset)
        except (LookupError, UnicodeDecodeError):
            pass
    try:
        return raw.decode("utf-8")
    except UnicodeDecodeError:
        return raw.decode("gbk", "replace")


def parse_form(raw, charset):
    """Urlencoded bytes to a dict; the percent-escapes are decoded with the request's charset."""
    pairs = parse_qsl(raw.decode("latin-1"), keep_blank_values=True, encoding="latin-1")
    return {decode(k.encode("latin-1"), charset): decode(v.encode("latin-1"), charset) for k, v in pairs}


def parse_multipart(ctype, body):
    fields, files = {}, {}
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    if not m:
        return fields, files
    for part in body.split(b"--" + m.group(1).encode("latin-1"))[1:]:
        if part.startswith(b"--"):
            break
        head, _, data = part.partition(b"\r\n\r\n")
        data = data[:-2] if data.endswith(b"\r\n") else data
        head = head.decode("utf-8", "replace")
        name = re.search(r'\bname="([^"]*)"', head)
        filename = re.search(r'\bfilename="([^"]*)"', head)
        if name and filename:
            files[name.group(1)] = (filename.group(1), data)
        elif name:
            fields[name.group(1)] = decode(data, None)
    return fields, files


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    store = None
    quiet = False
    tls = None        # the server's TLS context
    tunnel = False    # whether this connection is a CONNECT tunnel, in TLS

    def do_GET(self):
        self.serve()

    do_POST = do_HEAD = do_GET

    def do_CONNECT(self):
        self.send_response(200)
        self.end_headers()
        self.request = self.tls.wrap_socket(self.request, server_side=True)
        self.tunnel = True
        self.setup()

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if not size:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return body
                body += self.rfile.read(size)
                self.rfile.readline()
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    def send(self, status, body, ctype, cookies=()):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for cookie in cookies:
            self.send_header("Set-Cookie", cookie)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def serve(self):
        url = urlsplit(self.path)
        path, body = unquote(url.path), self.read_body()
        ctype = self.headers.get("Content-Type", "")
        if path.startswith("/uch/attachment/"):
            with self.store.lock:
                found = self.store.files.get(path[len("/uch/attachment/"):])
            if found:
                return self.send(200, found[0], found[1])
            return self.send(404, b"not found", "text/plain")
        route = {"login.php": Store.login, "weibo.php": Store.weibo, "index.php": Store.index,
                 "version.php": Store.version, "event.php": Store.event, "comment.php": Store.comment,
                 "phone.php": Store.phone, "register.php": Store.register, "user.php": Store.user}
        handler = route.get(path.rsplit("/", 1)[-1]) if path.startswith("/uch/ios/") else None
        if not handler:
            return self.send(404, b'{"code":"-404","errorMsg":"not found"}', "application/json; charset=UTF-8")
        charset = re.search(r"charset=([\w-]+)", ctype)
        params = parse_form(url.query.encode("latin-1"), None)
        files = {}
        if ctype.startswith("multipart/form-data"):
            fields, files = parse_multipart(ctype, body)
            params.update(fields)
        elif body:
            params.update(parse_form(body, charset.group(1) if charset else "gbk"))
        cookie = {}
        for part in (self.headers.get("Cookie") or "").split(";"):
            k, _, v = part.strip().partition("=")
            cookie[k] = v
        try:
            with self.store.lock:
                uid = self.store.session(cookie.get("uchome_app_auth") or params.get("uchome_app_auth", ""),
                                         cookie.get("uchome_app_user") or params.get("uchome_app_user", ""))
                obj, cookies = handler(self.store, params, uid, files)
        except Exception as e:  # a bug here must not leave the client without an answer
            self.log_error("error: %r", e)
            return self.send(500, b'{"code":"-500","errorMsg":"server error"}', "application/json; charset=UTF-8")
        data = json.dumps(strs(obj), ensure_ascii=True, separators=(",", ":")).encode("ascii")
        self.send(200, data, "application/json; charset=UTF-8", cookies)

    def log_message(self, fmt_, *args):
        if not self.quiet:
            sys.stderr.write("%s %s%s\n" % (self.log_date_time_string(), "TLS " if self.tunnel else "", fmt_ % args))


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the app's backend.")
    ap.add_argument("--port", type=int, default=0, help="port to listen on; 0 takes a free port")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--latest-version", default="1.0", help="newest app version version.php offers")
    ap.add_argument("--quiet", action="store_true", help="no request log on stderr")
    args = ap.parse_args()
    Handler.store, Handler.quiet = Store(args.latest_version), args.quiet
    Handler.tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    Handler.tls.load_cert_chain(__file__[:-3] + ".pem")
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    print(server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
