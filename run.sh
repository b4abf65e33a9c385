#!/bin/bash
# Starts the stub server and the app under Robolectric (its host here); see README.md.
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile
java -cp target/classes stubserver.StubServer src/main/assets &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
echo "The start is not joined yet: the screens come into the build with the start issue."
