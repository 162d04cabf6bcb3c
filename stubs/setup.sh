#!/bin/sh
# Settings for the stand-ins, written into the folder given (target/): a hosts file that points the code's host
# names, and this machine's own name, at loopback, and a key store whose certificate the stand-ins serve and that
# the JVM takes as its trust store.
dir=${1:-target}
mkdir -p "$dir"
names="api.vendor.example services.vendor.example services.videocloud.example services.panel-host.example
 services.panelhost.example data.panel-host.example video.camera-service.example media-relay.example
 lan-camera.example remote-camera.example"
{
  echo "127.0.0.1 localhost $(uname -n)"
  for name in $names; do echo "127.0.0.1 $name"; done
} > "$dir/hosts"
if [ ! -f "$dir/stubs.p12" ]; then
  san=$(for name in $names; do printf 'dns:%s,' "$name"; done)
  keytool -genkeypair -keystore "$dir/stubs.p12" -storetype PKCS12 -storepass changeit -alias stubs \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs -ext "SAN=${san%,}" >/dev/null 2>&1
fi
