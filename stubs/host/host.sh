#!/usr/bin/env bash
# Starts the host example (see README.md): compiles the plug-in when its sources changed, then runs
# hostexample.Host with the plug-in's class path; the bundle root is this repository.
set -euo pipefail
root="$(cd "$(dirname "$0")/../.." && pwd)"
stamp="$root/target/classes/.host-stamp"
if [ ! -f "$stamp" ] || [ -n "$(cd "$root" && find src/main stubs plugin.xml pom.xml -newer "$stamp" -print -quit)" ]; then
  mkdir -p "$root/target"
  if ! (cd "$root" && mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt) \
      > "$root/target/host-build.log" 2>&1; then
    cat "$root/target/host-build.log" >&2
    exit 1
  fi
  touch "$stamp"
fi
exec java ${HOST_JAVA_OPTS:-} -Dalnodex.bundle="$root" -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" hostexample.Host "$@"
