#!/bin/bash
# Stops the station that start.sh started, by the pids it recorded.
work=${STATION_DIR:-/tmp/popularfm-station}
for name in ezstream icecast; do
    if [ -f "$work/$name.pid" ]; then
        kill "$(cat "$work/$name.pid")" 2>/dev/null
        rm -f "$work/$name.pid"
    fi
done
for _ in $(seq 50); do
    (echo > /dev/tcp/127.0.0.1/8000) 2>/dev/null || exit 0
    sleep 0.2
done
