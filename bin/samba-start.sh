#!/usr/bin/env bash
# Installs and starts Samba on this Debian machine (run as root) so that a client started with
# -Dyam.dms.mirror=SAMBA_SERVER can share its DMS data directory as the mirror that the other clients
# on the network reach over SMB (SmbMirrorClient). The client shares the directory itself with
# "net usershare", guests allowed; this script lets usershares be made and their guests act as the
# owner of the mirror's files (SAMBA_MIRROR_USER, default the caller), and turns on SMB1 (NT1),
# the only protocol of jcifs 1.3.17. Each step is skipped when it is already done.
set -euo pipefail

SMB_CONF=/etc/samba/smb.conf
TEMPLATE=yam-usershare-template
SAMBA_MIRROR_USER=${SAMBA_MIRROR_USER:-${SUDO_USER:-$(id -un)}}
say() { echo "samba-start: $*"; }

export DEBIAN_FRONTEND=noninteractive
if ! command -v smbd >/dev/null; then
    say "installing samba"
    apt-get update
    apt-get install -y samba
fi

changed=
add_global() {   # add_global "name = value", to the [global] section
    if ! grep -Eq "^\s*${1%% =*}\s*=" "$SMB_CONF"; then
        sed -i "s/^\[global\]\s*$/[global]\n   $1/" "$SMB_CONF"
        changed=1
    fi
}
add_global "server min protocol = NT1"
add_global "map to guest = bad user"
add_global "usershare allow guests = yes"
add_global "usershare template share = $TEMPLATE"
if ! grep -q "^\[$TEMPLATE\]" "$SMB_CONF"; then
    printf '[%s]\n   -valid = no\n   path = /tmp\n   force user = %s\n' "$TEMPLATE" "$SAMBA_MIRROR_USER" >> "$SMB_CONF"
    changed=1
fi
mkdir -p /var/lib/samba/usershares

if pgrep -x smbd >/dev/null; then
    if [ -n "$changed" ]; then
        say "restarting smbd for the new settings"
        pkill -x smbd
        sleep 1
        smbd -D
    fi
else
    say "starting smbd"
    smbd -D
fi
for _ in $(seq 20); do (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && break; sleep 1; done
(exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null || { say "smbd does not answer on port 445"; exit 1; }
say "smbd running"
