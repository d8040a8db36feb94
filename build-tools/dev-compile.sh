#!/usr/bin/env bash
# For developers sharing one work tree: one Maven run at a time (a lock), offline, errors only.
# usage: build-tools/dev-compile.sh [goal ...]   (default: compile)
cd "$(dirname "$0")/.." || exit 1
log=/tmp/headsup-build-$$.log
flock /tmp/headsup-build.lock mvn -B -o "${@:-compile}" > "$log" 2>&1
rc=$?
grep -E '^\[ERROR\] file|^e: |\[ERROR\] /|error:|Tests run:|FAIL' "$log" | sed 's#file:///work/main/target/generated-sources/app/#app/#' | sort -u | head -400
echo "exit $rc (full log: $log)"
exit $rc
