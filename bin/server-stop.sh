#!/usr/bin/env bash
# Stops the Payara domain started by bin/server-start.sh. PostgreSQL is left running
# (stop it with: pg_ctlcluster 15 main stop).
set -euo pipefail
cd "$(dirname "$0")/.."
DOMAIN_DIR=$PWD/payara/payara5/glassfish/domains/domain1
pid=$(cat "$DOMAIN_DIR/config/pid" 2>/dev/null) || pid=
if [ -z "$pid" ] || ! grep -q "$DOMAIN_DIR" "/proc/$pid/cmdline" 2>/dev/null; then
    echo "server-stop: domain1 is not running"
    exit 0
fi
"$PWD/payara/payara5/bin/asadmin" stop-domain domain1
