#!/bin/bash
# The start (see README.md): the host, Robolectric, starts the stub server and launches Activity_Intro; the download
# chain runs against the stub server, the consent is given, and Activity_Main shows the main screen. It prints what the
# screen shows and writes target/start-screen.png (drawn on x86, where Robolectric has its native graphics).
set -e
cd "$(dirname "$0")"
graphics=()
[ "$(uname -m)" = x86_64 ] && graphics=(-Drobolectric.graphicsMode=NATIVE)
mvn -q -B test -Dtest=StartTest#introDownloadsThenMainShowsTheMenuRows "${graphics[@]}"
echo "Screenshot: target/start-screen.png"
