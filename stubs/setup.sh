#!/usr/bin/env bash
# Stand-in hosts for the tests and the start: installs PostgreSQL 15 with plpython3u (for the
# CTSU Oracle database) and Xvfb (for the login dialog) from Debian's packages, starts the
# cluster, and loads stubs/ctsuesys.sql into a fresh database ctsuesys. Run as root; safe to rerun.
set -euo pipefail
cd "$(dirname "$0")"

need=""
for pkg in postgresql-15 postgresql-plpython3-15 xvfb xauth; do
  dpkg -s "$pkg" >/dev/null 2>&1 || need="$need $pkg"
done
if [ -n "$need" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi

pg_lsclusters -h | grep -q '^15 main' || pg_createcluster 15 main >/dev/null
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
for i in $(seq 30); do pg_isready -q && break; sleep 1; done

runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 -c 'DROP DATABASE IF EXISTS ctsuesys WITH (FORCE)' -c 'CREATE DATABASE ctsuesys'
runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 -d ctsuesys < ctsuesys.sql
