#!/bin/bash
# Staged compile: copies src/main/java to target/staged-java without the first-commit files listed in
# tools/pending.txt (one path a line), which do not compile yet. Removed once the list is empty.
# usage: stage-sources.sh BASEDIR BUILDDIR
set -euo pipefail
BASE=$1; OUT=$2/staged-java
rm -rf "$OUT"; mkdir -p "$OUT"
cp -a "$BASE/src/main/java/." "$OUT/"
grep -v '^\s*$' "$BASE/tools/pending.txt" | while read -r p; do rm -f "$OUT/${p#src/main/java/}"; done
