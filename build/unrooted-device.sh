#!/usr/bin/env bash
# Runs a command (the tests, the start command) as on an unrooted phone. Robolectric's device sees
# this machine's files, and a Linux machine's /usr/bin/su is where the app's root check (which
# stays in force) looks for su: the app would refuse to start. The command runs in a private
# mount namespace whose /usr/bin holds everything but su; a device with su is still refused.
set -euo pipefail
[ -e /usr/bin/su ] || exec "$@"
bin=$(mktemp -d)
trap 'rm -rf "$bin"' EXIT
cp -al /usr/bin/. "$bin"/ 2>/dev/null || cp -a /usr/bin/. "$bin"/
rm -f "$bin/su"
unshare -m sh -c 'mount --make-rprivate / && mount --bind "$0" /usr/bin && exec "$@"' "$bin" "$@"
