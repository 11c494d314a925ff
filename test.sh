#!/usr/bin/env bash
# Builds the project and runs its tests. The Azure Blob tests run against Azurite, the Azure Blob
# emulator, which is installed into target/ when missing and started on 127.0.0.1:10000 meanwhile.
set -u
cd "$(dirname "$0")"
azurite=target/azurite/node_modules/.bin/azurite-blob
if [ ! -x "$azurite" ]; then
  mkdir -p target/azurite
  npm install --prefix target/azurite --no-audit --no-fund azurite@3.37.0 || exit 1
fi
location=$(mktemp -d)
"$azurite" --blobHost 127.0.0.1 --blobPort 10000 --location "$location" --silent --skipApiVersionCheck &
azurite_pid=$!
for _ in $(seq 1 30); do
  (exec 3<>/dev/tcp/127.0.0.1/10000) 2>/dev/null && break
  sleep 1
done
mvn -B package
status=$?
kill "$azurite_pid" 2>/dev/null
wait "$azurite_pid" 2>/dev/null
rm -rf "$location"
exit $status
