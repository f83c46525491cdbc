#!/usr/bin/env bash
# Prints aapt2 --stable-ids lines from the numeric resource tables in the code, so each resource
# defined under one of their names keeps the number the code was compiled with.
# Usage: stable-ids.sh <src/main/java dir> <app package>
set -euo pipefail
src=$1 pkg=$2
table() { # $1 = type, $2.. = files: "name = number;" in declarations and static blocks
  local type=$1; shift
  sed -nE 's/^[[:space:]]*(public static final int[[:space:]]+)?([A-Za-z_][A-Za-z0-9_]*)[[:space:]]*=[[:space:]]*(0x[0-9a-fA-F]+|[0-9]+)[[:space:]]*;.*/\2 \3/p' "$@" |
    while read -r name value; do printf '%s:%s/%s = 0x%08x\n' "$pkg" "$type" "$name" "$((value))"; done |
    awk '!seen[$1]++'
}
table id "$src/app/ui/ids/ViewIds.java"
table string "$src/app/common/base/StringRes.java" "$src/app/resources/StringIds.java"
table drawable "$src/agent/core/DrawableIds.java" "$src/app/drawable/DrawableResources.java"
# FlowLayoutAttrs: an int[] of attr ids and the FlowLayout_<attr> = <index> constants into it.
f=$src/app/ui/flowlayout/FlowLayoutAttrs.java
vals=$(sed -nE 's/.*int\[\] FlowLayout = new int\[\]\{([^}]*)\}.*/\1/p' "$f" | tr -d ' ')
sed -nE 's/.*int FlowLayout_([A-Za-z_]+) = ([0-9]+);.*/\1 \2/p' "$f" |
  awk -v pkg="$pkg" -v vals="$vals" 'BEGIN { n = split(vals, v, ",") }
    { printf "%s:attr/%s = 0x%08x\n", pkg, $1, v[$2 + 1] }'
# The status notification sets its "discover" icon by number (app/download/WifiNotifier.kt).
grep -q 2131231248 "$src/app/download/WifiNotifier.kt" && printf '%s:drawable/ic_wifi_discover = 0x%08x\n' "$pkg" 2131231248
