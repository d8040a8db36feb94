#!/usr/bin/env bash
# For developers sharing one work tree: one Maven run at a time (a lock), offline, errors only.
# usage: build-tools/dev-compile.sh [goal ...]   (default: compile)
cd "$(dirname "$0")/.." && flock /tmp/headsup-build.lock mvn -B -o "${@:-compile}" > target-build.log 2>&1
rc=$?
grep -E '^\[ERROR\] file|^e: |\[ERROR\] /|error:|Tests run:|FAIL' target-build.log | sed 's#file:///work/main/target/generated-sources/app/#app/#' | sort -u | head -400
echo "exit $rc (full log: target-build.log)"
exit $rc
