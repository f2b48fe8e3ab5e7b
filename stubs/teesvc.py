#!/usr/bin/env python3
"""Stand-in for the tee-time web service that TeeTime posts JSON to; the real one can't be had here.

Serves HTTPS on 127.0.0.1:443 with its own certificate (cert.pem, key.pem beside it). The operation
is the last segment of the URL path, whatever the host and path prefix. People, courses, tee-sheet
hours and the daily limit per device come from teesvc.json; tee times are generated for the asked
date; holds, reservations and sent emails live in memory (emails are written to this log).
Start: python3 stubs/teesvc.py [port]
"""
import json
import os
import ssl
import sys
import threading
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "teesvc.json")) as f:
    DATA = json.load(f)
PLACES = 4  # players a tee time holds

lock = threading.Lock()
holds = []  # {"teeID", "tots", "until"}
reservations = {}  # sSchedID -> booking
next_sched = [1]


def clock(text):
    """'5:00 am' -> minutes after midnight."""
    t = datetime.strptime(text.strip(), "%I:%M %p")
    return t.hour * 60 + t.minute


EPOCH = date(2020, 1, 1).toordinal()


def tee_id(day, course, slot):
    return (day.toordinal() - EPOCH) * 10000 + course * 1000 + slot


def tee_of(tid):
    """The (date, course, start) a tee id stands for."""
    tid = int(tid)
    day, course = date.fromordinal(tid // 10000 + EPOCH), DATA["courses"][tid // 1000 % 10]
    start = clock(course["first"]) + tid % 1000 * course["interval"]
    if start > clock(course["last"]):
        raise ValueError("no tee time %d" % tid)
    return day, course, datetime.combine(day, datetime.min.time()) + timedelta(minutes=start)


def taken(tid, now):
    """Places reserved or held (holds until their delete_by) on one tee time."""
    tid = int(tid)
    return (sum(r["tots"] for r in reservations.values() if r["teeID"] == tid)
            + sum(h["tots"] for h in holds if h["teeID"] == tid and h["until"] > now))


def hold_time(text):
    """'12-17-2026 0:5:9 pm' (month-day-year, 12-hour clock from 0) -> datetime."""
    day, clk, ampm = text.split()
    month, mday, year = (int(x) for x in day.split("-"))
    hour, minute, second = (int(x) for x in clk.split(":"))
    return datetime(year, month, mday, hour % 12 + (12 if ampm.lower() == "pm" else 0), minute, second)


def submit_login(req):
    login = req["login"]
    if "LTGCNumber" in login:
        match = [p for p in DATA["people"] if p["LTGCNumber"] != "0"
                 and p["LTGCNumber"] == str(login["LTGCNumber"]).strip()
                 and p["lastName"].lower() == str(login["lastName"]).strip().lower()]
    else:
        match = [p for p in DATA["people"] if str(p["indNumber"]) == str(login["indNumber"]).strip()
                 and p["lastName"].lower() == str(login["lastName"]).strip().lower()]
    if match:
        return dict(match[0])
    return {"indNumber": 0, "lastName": login.get("lastName"), "firstName": None,
            "emailAddress": None, "resID": None, "LTGCNumber": None}


def get_search_times(req):
    c = req["criteria"]
    day = datetime.strptime(c["request_date"], "%Y-%m-%d").date()
    start, end, wanted = clock(c["start_time"]), clock(c["end_time"]), int(c["request_tots"])
    now, found = datetime.now(), []
    for ci, course in enumerate(DATA["courses"]):
        if c.get("course") not in (None, course["template_id"]):
            continue
        minute, slot = clock(course["first"]), 0
        while minute <= clock(course["last"]):
            tid = tee_id(day, ci, slot)
            used = taken(tid, now)
            if start <= minute < end and PLACES - used >= wanted:
                when = datetime.combine(day, datetime.min.time()) + timedelta(minutes=minute)
                found.append({"id": tid, "tee_date": when.strftime("%m/%d/%Y %I:%M:%S %p"),
                              "template_name": course["template_name"], "tots": used,
                              "template_id": course["template_id"], "tee_memo": course["memo"]})
            minute, slot = minute + course["interval"], slot + 1
    return {"searchTime": found or None}


def add_queue(req):
    h = req["holdTime"]
    tid, tots, until = int(h["teeID"]), int(h["tots"]), hold_time(h["delete_by"])
    tee_of(tid)  # an id that names no tee time is a bad request
    if PLACES - taken(tid, datetime.now()) < tots:
        return {"msg": "totsMax"}
    holds.append({"teeID": tid, "tots": tots, "until": until})
    return {"msg": "held"}


def reserve_time(req):
    b = req["booking"]
    tid, tots, now = int(b["iTeeID"]), int(b["tots"]), datetime.now()
    day, course, when = tee_of(tid)
    held = [h for h in holds if h["teeID"] == tid and h["tots"] == tots and h["until"] > now]
    if held:
        holds.remove(held[0])
    if PLACES - taken(tid, now) < tots:
        return {"msg": "totsMax", "sSchedID": ""}
    mine = [r for r in reservations.values() if r["device"] == b.get("sIPAddr")
            and r["template_id"] == course["template_id"] and r["day"] == day]
    if len(mine) >= DATA["daily_limit_per_device"]:
        return {"msg": "IPmax", "sSchedID": ""}
    sched = str(next_sched[0])
    next_sched[0] += 1
    reservations[sched] = {"teeID": tid, "tots": tots, "device": b.get("sIPAddr"), "day": day,
                           "template_id": course["template_id"], "template": course["template_name"],
                           "teeTime": when.strftime("%m/%d/%Y %I:%M:%S %p"), "name": b.get("sName"),
                           "indNum": str(b.get("iIndNum")), "email": b.get("sEmail")}
    return {"msg": "good", "sSchedID": sched}


def email_conf(req):
    e = req["emailconf"]
    r = reservations.get(str(e["sSchedID"]))
    if r is None:
        return {"sMsg": "no such reservation"}
    print("OUTBOX to %s (%s): reservation %s, %s at %s for %d players" % (
        e["sEmail"], e["sName"], e["sSchedID"], r["template"], r["teeTime"], r["tots"]), flush=True)
    return {"sMsg": "success"}


def get_ind_times(req):
    who = str(req["info"]["resID"])
    mine = [{"teeId": r["teeID"], "teeTime": r["teeTime"], "numParty": r["tots"], "template": r["template"],
             "templateID": r["template_id"], "schedId": s} for s, r in reservations.items() if r["indNum"] == who]
    return {"myTime": mine or None}


def del_time(req):
    d = req["deltime"]
    r = reservations.get(str(d["sSchedID"]))
    if r is None or r["teeID"] != int(d["iTeeID"]):
        return {"msg": "No such reservation"}
    del reservations[str(d["sSchedID"])]
    return {"msg": "Deleted"}


OPERATIONS = {"SubmitLogin": submit_login, "GetSearchTimes": get_search_times, "AddQueue": add_queue,
              "ReserveTime": reserve_time, "EmailConf": email_conf, "GetIndTimes": get_ind_times,
              "DelTime": del_time}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        op = OPERATIONS.get(self.path.rstrip("/").rsplit("/", 1)[-1])
        try:
            req = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"null")
            with lock:
                status, answer = (200, op(req)) if op else (404, {"error": "no such operation"})
        except (KeyError, TypeError, ValueError, IndexError, AttributeError) as ex:
            status, answer = 400, {"error": "bad request: %r" % ex}
        body = json.dumps(answer).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 443), Handler)
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
    server.socket = tls.wrap_socket(server.socket, server_side=True)
    print("tee-time service stand-in on https://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()
