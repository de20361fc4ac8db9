#!/usr/bin/env bash
# Starts the yam JavaFX client (com.ralvanex.yam.ui.jfx.Main) against a running server, as a user
# starts it: the server URL (RPC, DMS servlets and the JMS broker's host) comes from YAM_URL, the
# broker's port from YAM_JMS_PORT. Without a display it runs under Xvfb (display YAM_DISPLAY).
# Builds the client when it has not been built yet. Extra arguments go to the JVM, e.g.
# -Dralvanex.autologin.user=admin. YAM_MAIN=com.ralvanex.yam.ui.jfx.dms.JMSListener runs the console
# listener of the push topic instead (it connects to localhost:7676). The JavaFX jars go on the module path (the java launcher refuses a
# JavaFX Application main class without them), everything else on the class path.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD

MVN=${MVN:-mvn}                           # e.g. MVN="flock /tmp/yam-mvn.lock mvn"
YAM_URL=${YAM_URL:-http://localhost:8080/yam}
YAM_JMS_PORT=${YAM_JMS_PORT:-7676}
YAM_DISPLAY=${YAM_DISPLAY:-:99}
CP_FILE=$ROOT/002_yam/target/client-classpath.txt

if [ ! -f "$ROOT/002_yam/target/yam-client-1.0-SNAPSHOT.jar" ]; then
    $MVN -q -B install -DskipTests -pl 002_yam -am
fi
if [ ! -f "$CP_FILE" ] || [ "$ROOT/002_yam/pom.xml" -nt "$CP_FILE" ]; then
    $MVN -q -B -f "$ROOT/002_yam/pom.xml" dependency:build-classpath -Dmdep.outputFile="$CP_FILE"
fi

modules=() classpath=("$ROOT/002_yam/target/classes")
IFS=: read -ra jars < "$CP_FILE" || true     # the file has no final newline
for jar in "${jars[@]}"; do
    case "$jar" in
        */org/openjfx/*-linux*.jar) modules+=("$jar") ;;
        */org/openjfx/*) ;;                  # the platform-less JavaFX jars are empty
        *) classpath+=("$jar") ;;
    esac
done

if [ -z "${DISPLAY:-}" ]; then
    export DISPLAY=$YAM_DISPLAY
    if ! xdpyinfo >/dev/null 2>&1 && [ ! -e "/tmp/.X11-unix/X${DISPLAY#:}" ]; then
        echo "client-start: no display, starting Xvfb $DISPLAY"
        Xvfb "$DISPLAY" -screen 0 1280x1024x24 >/dev/null 2>&1 &
        sleep 2
    fi
fi

exec java \
    --module-path "$(IFS=:; echo "${modules[*]}")" \
    --add-modules javafx.controls,javafx.fxml \
    --add-exports javafx.graphics/com.sun.javafx.tk=ALL-UNNAMED \
    -cp "$(IFS=:; echo "${classpath[*]}")" \
    -Dralvanex.application.url="$YAM_URL" \
    -Dralvanex.jms.port="$YAM_JMS_PORT" \
    "$@" \
    "${YAM_MAIN:-com.ralvanex.yam.ui.jfx.Main}"
