#!/bin/bash
# Starts the station's stand-in on this machine: icecast2 on 127.0.0.1:8000, fed by ezstream with
# short tagged MP3 tracks that sox makes. The work folder (tracks, configs, logs, pids) lies
# outside git: $STATION_DIR, by default /tmp/popularfm-station. stop.sh ends it.
set -e
here=$(cd "$(dirname "$0")" && pwd)
work=${STATION_DIR:-/tmp/popularfm-station}

if ! dpkg -s icecast2 ezstream sox libsox-fmt-mp3 >/dev/null 2>&1; then
    apt-get -o DPkg::Lock::Timeout=300 update
    DEBIAN_FRONTEND=noninteractive apt-get -o DPkg::Lock::Timeout=300 install -y --no-install-recommends \
        icecast2 ezstream sox libsox-fmt-mp3
fi

mkdir -p "$work/log"
chown nobody:nogroup "$work/log"
cd "$work"

i=0
for track in "Artist One|Song One|440" "Artist Two|Song Two|554" "Artist Three|Song Three|659"; do
    IFS='|' read -r artist title tone <<<"$track"
    i=$((i + 1))
    sox -n -r 44100 -c 2 -C 128 --comment "Artist=$artist" --add-comment "Title=$title" \
        "$i.mp3" synth 10 sine "$tone" vol 0.3
    echo "$work/$i.mp3"
done > playlist.txt

sed -e "s|@WEB@|$here/web|" -e "s|@WORK@|$work|" "$here/icecast.xml" > icecast.xml
sed -e "s|@WORK@|$work|" "$here/ezstream.xml" > ezstream.xml

icecast2 -c icecast.xml > icecast.out 2>&1 &
echo $! > icecast.pid
for _ in $(seq 50); do
    (echo > /dev/tcp/127.0.0.1/8000) 2>/dev/null && break
    sleep 0.2
done
ezstream -c ezstream.xml > ezstream.out 2>&1 &
echo $! > ezstream.pid
echo "station on http://127.0.0.1:8000/radio (work folder $work)"
