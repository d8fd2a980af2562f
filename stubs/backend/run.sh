#!/usr/bin/env bash
# Starts the stand-in backend (Backend.java, on 127.0.0.1 ports 80 and 443) for the length of one command:
#   bash stubs/backend/run.sh <command...>     e.g. bash stubs/backend/run.sh mvn -B test
# Its log goes to target/backend.log; extra environment (BACKEND_VERSION_TYPE=2) passes through.
cd "$(dirname "$0")/../.."
mkdir -p target
rm -f target/backend/ready
java stubs/backend/Backend.java stubs/backend/data.txt > target/backend.log 2>&1 &
pid=$!
for _ in $(seq 1 240); do
  [ -f target/backend/ready ] && break
  kill -0 "$pid" 2>/dev/null || break
  sleep 0.5
done
if [ ! -f target/backend/ready ]; then
  echo "backend did not start:" >&2; cat target/backend.log >&2; kill "$pid" 2>/dev/null; exit 1
fi
"$@"
rc=$?
kill "$pid" 2>/dev/null
wait "$pid" 2>/dev/null
exit $rc
