#!/usr/bin/env bash
# The start command: builds the app when its sources changed since the last start, then opens it
# under Robolectric (host.Start) against the backend stand-in stubs/server with its data file, and
# reads commands from standard input (see README). Build output: target/, or $QUHAO_BUILD_DIR.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
	apt-get update >&2
	apt-get install -y aapt android-framework-res >&2
fi
build=${QUHAO_BUILD_DIR:-$PWD/target}
classpath=$build/start.classpath
if [ ! -f "$classpath" ] || [ -n "$(find pom.xml src stubs -newer "$classpath" -print -quit)" ]; then
	mvn -q -B -Dbuild.dir="$build" test-compile dependency:build-classpath \
		-Dmdep.includeScope=test -Dmdep.outputFile="$classpath" >&2
	touch "$classpath"
fi
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false \
	--add-exports java.base/sun.net.www.protocol.http=ALL-UNNAMED \
	-cp "$build/test-classes:$build/classes:$build/aar-test-classes:$(cat "$classpath")" \
	com.welritra.quhao.host.Start
