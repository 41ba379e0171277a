#!/bin/bash
# Starts/stops the app's local test servers: PostgreSQL 15 + PostGIS, Parse (1337), Firebase (5000), Lambda stand-in (9100).
# usage: bash stubs/servers/servers.sh start|stop     (run as root; state in /tmp/alnolio-servers.state)
set -u
DIR=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
STATE=/tmp/alnolio-servers.state
PG=/usr/lib/postgresql/15/bin
PGPORT=5433
PARSE_URL=http://127.0.0.1:1337/parse/health
FIREBASE_URL=http://127.0.0.1:5000/.json
LAMBDA_URL=http://127.0.0.1:9100/

answers() { curl -sf -m 5 -o /dev/null "$1"; }

all_answer() { answers $PARSE_URL && answers $FIREBASE_URL && answers $LAMBDA_URL; }

# kill one of our node processes by pid (checks it still is node)
kill_pid() { # pid signal
  [ -n "$1" ] || return 0
  ps -p "$1" -o args= 2>/dev/null | grep -q node || return 0
  kill -"$2" "$1" 2>/dev/null
  for _ in $(seq 1 20); do kill -0 "$1" 2>/dev/null || return 0; sleep 0.25; done
  kill -KILL "$1" 2>/dev/null
}

stop() {
  if [ ! -f "$STATE" ]; then echo "servers: not running (no $STATE)"; return 0; fi
  TMP='' PARSE_PID='' FIREBASE_PID='' LAMBDA_PID=''
  . "$STATE"
  kill_pid "$LAMBDA_PID" TERM
  kill_pid "$PARSE_PID" TERM
  kill_pid "$FIREBASE_PID" KILL
  if [ -n "$TMP" ] && [ -f "$TMP/pg/data/postmaster.pid" ]; then
    su postgres -c "$PG/pg_ctl -D $TMP/pg/data -m fast -w stop" >/dev/null
  fi
  case "$TMP" in /tmp/alnolio-servers.*) rm -rf "$TMP" ;; esac
  rm -f "$STATE"
  echo "servers: stopped"
}

fail() { # message log
  echo "servers: FAILED: $1" >&2
  if [ -n "${2:-}" ] && [ -f "$2" ]; then echo "--- last lines of $2:" >&2; tail -n 40 "$2" >&2; fi
  stop >&2
  exit 1
}

wait_for() { # name url pid log
  for _ in $(seq 1 120); do
    answers "$2" && { echo "servers: $1 is up ($2)"; return 0; }
    kill -0 "$3" 2>/dev/null || fail "$1 (pid $3) exited before answering $2" "$4"
    sleep 0.5
  done
  fail "$1 did not answer $2 within 60 s" "$4"
}

install_missing() {
  if [ ! -x $PG/initdb ] || [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
    echo "servers: installing postgresql-15-postgis-3"
    { apt-get install -y postgresql-15-postgis-3 || { apt-get update && apt-get install -y postgresql-15-postgis-3; }; } \
      >/tmp/alnolio-apt.log 2>&1 || { tail -n 20 /tmp/alnolio-apt.log; echo "servers: apt-get failed" >&2; exit 1; }
  fi
  command -v node >/dev/null || { echo "servers: node (20) is not installed" >&2; exit 1; }
  if [ ! -d "$DIR/node_modules" ]; then
    echo "servers: npm ci in $DIR"
    (cd "$DIR" && npm ci --no-audit --no-fund) || { echo "servers: npm ci failed" >&2; exit 1; }
  fi
}

start() {
  if [ -f "$STATE" ]; then
    if all_answer; then echo "servers: already running (state in $STATE)"; return 0; fi
    echo "servers: stopping leftovers"; stop
  fi
  for u in $PARSE_URL $FIREBASE_URL $LAMBDA_URL; do
    answers "$u" && { echo "servers: something else already answers $u; stop it first" >&2; exit 1; }
  done
  install_missing

  # private folder (readable by user postgres) for the database, file uploads and logs
  TMP=$(mktemp -d /tmp/alnolio-servers.XXXXXX) && chmod 755 "$TMP" || exit 1
  echo "TMP=$TMP" > "$STATE"
  echo "servers: folder $TMP (logs: $TMP/*.log, $TMP/pg/postgres.log)"

  # PostgreSQL 15 cluster on 127.0.0.1:5433 with PostGIS
  mkdir -p "$TMP/pg" && echo pgsuper > "$TMP/pg/pw" && chown -R postgres:postgres "$TMP/pg"
  su postgres -c "$PG/initdb -D $TMP/pg/data -U postgres --auth-local=peer --auth-host=scram-sha-256 --pwfile=$TMP/pg/pw -E UTF8 --locale=C.UTF-8" \
    > "$TMP/initdb.log" 2>&1 || fail "initdb" "$TMP/initdb.log"
  su postgres -c "$PG/pg_ctl -D $TMP/pg/data -l $TMP/pg/postgres.log -o '-p $PGPORT -k $TMP/pg -c listen_addresses=127.0.0.1' -w start" \
    > /dev/null 2>&1 || fail "postgres did not start" "$TMP/pg/postgres.log"
  su postgres -c "psql -q -v ON_ERROR_STOP=1 -h $TMP/pg -p $PGPORT" > "$TMP/psql.log" 2>&1 <<'SQL' || fail "creating role/database/postgis" "$TMP/psql.log"
SELECT 'CREATE ROLE parse LOGIN PASSWORD ''parsepw''' WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname='parse')\gexec
SELECT 'CREATE DATABASE parse OWNER parse' WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname='parse')\gexec
\c parse
CREATE EXTENSION IF NOT EXISTS postgis;
SQL

  # node servers, run from $TMP so uploaded files land in $TMP/files
  cd "$TMP" || exit 1
  nohup node "$DIR/node_modules/parse-server/bin/parse-server" "$DIR/parse-config.json" > "$TMP/parse.log" 2>&1 < /dev/null &
  echo "PARSE_PID=$!" >> "$STATE"
  nohup node "$DIR/firebase-server.js" > "$TMP/firebase.log" 2>&1 < /dev/null &
  echo "FIREBASE_PID=$!" >> "$STATE"
  nohup node "$DIR/lambda.js" > "$TMP/lambda.log" 2>&1 < /dev/null &
  echo "LAMBDA_PID=$!" >> "$STATE"
  . "$STATE"
  wait_for parse "$PARSE_URL" "$PARSE_PID" "$TMP/parse.log"
  wait_for firebase "$FIREBASE_URL" "$FIREBASE_PID" "$TMP/firebase.log"
  wait_for lambda "$LAMBDA_URL" "$LAMBDA_PID" "$TMP/lambda.log"
  echo "servers: all up (pids parse $PARSE_PID, firebase $FIREBASE_PID, lambda $LAMBDA_PID; state $STATE)"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: bash $0 start|stop" >&2; exit 2 ;;
esac
