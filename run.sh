#!/usr/bin/env bash
# Stand-in host core: starts GpuShift in the stand-in host with a session script.
# Usage: ./run.sh <neoforge|forge|fabric> <session.txt|-> [gameDir]
set -euo pipefail
if [ $# -lt 2 ] || [ $# -gt 3 ]; then
    echo "usage: $0 <neoforge|forge|fabric> <session.txt|-> [gameDir]" >&2
    exit 2
fi
loader=$1
script=$2
[ "$script" = "-" ] || script=$(realpath "$script")
args=("$loader" "$script")
[ $# -lt 3 ] || args+=("$(realpath -m "$3")")
case "$loader" in
    neoforge|forge) module=neoforge ;;
    fabric) module=fabric ;;
    *) echo "unknown loader: $loader" >&2; exit 2 ;;
esac
cd "$(dirname "$0")"
cpfile="$module/target/run-classpath.txt"
# Build when nothing is built yet or a pom, source or resource changed since the last build.
if [ ! -f "$cpfile" ] || [ -n "$(find pom.xml stubs "$module" 00?_gpushift -newer "$cpfile" -type f -not -path '*/target/*' 2>/dev/null | head -1)" ]; then
    echo "building $module ..." >&2
    mvn -q -DskipTests install -pl "$module" -am >&2
    mvn -q -pl "$module" dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="target/run-classpath.txt" >&2
fi
cp="$module/target/classes:$(cat "$cpfile")"
cmd=(java -Djava.awt.headless=true -cp "$cp" standin.host.Main "${args[@]}")
if [ -z "${DISPLAY:-}" ]; then
    exec xvfb-run -a "${cmd[@]}"
fi
exec "${cmd[@]}"
