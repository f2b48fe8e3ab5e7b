#!/usr/bin/env bash
# Runs a command (e.g. the tests) with the tee-time service stand-in started on 127.0.0.1:443,
# and stops the stand-in when the command ends.
here=$(cd "$(dirname "$0")" && pwd)
# The stand-in keeps the courses' clock, as the test device does (see pom.xml).
TZ=America/Denver python3 "$here/teesvc.py" > "${TEESVC_LOG:-/tmp/teesvc.log}" 2>&1 &
svc=$!
trap 'kill $svc 2>/dev/null' EXIT
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  kill -0 $svc 2>/dev/null || { cat "${TEESVC_LOG:-/tmp/teesvc.log}"; exit 1; }
  sleep 0.2
done
"$@"
