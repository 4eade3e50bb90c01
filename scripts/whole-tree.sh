#!/usr/bin/env bash
# Compiles all of src/main/java, the files not yet in the build too, and prints the errors left per
# folder (relative to src/main/java), most first, then the total. Its build lives in target/whole-tree
# and never feeds the real build; the full log is target/whole-tree/compile.log.
# Usage: scripts/whole-tree.sh
set -uo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/whole-tree
log=target/whole-tree/compile.log
# kotlinc runs first (it reads the Java sources); while it fails, javac runs once more without it.
mvn -B -Pwhole-tree compile > "$log" 2>&1 ||
  mvn -B -Pwhole-tree -Dkotlin.compile.phase=none compile >> "$log" 2>&1
grep -oE "^\[ERROR\] (file://)?$PWD/src/main/java/[^ ]+\.(java|kt):(\[[0-9]+,[0-9]+\]|[0-9]+:[0-9]+) .*" "$log" |
  sort -u | sed -E "s#^\[ERROR\] (file://)?$PWD/src/main/java/##; s#/[^/]+\.(java|kt):.*##" |
  sort | uniq -c | sort -rn | awk '{ print; total += $1 } END { print total + 0, "errors in all" }'
