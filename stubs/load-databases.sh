#!/usr/bin/env bash
# Creates the databases on this machine and loads the project's schema and the outside databases'
# stand-in schemas (stubs/sql). Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
mysql -uroot -e 'create database if not exists cf88 default charset utf8mb4'
mysql -uroot cf88 < src/main/resources/schema.sql
for f in stubs/sql/*.sql; do
    db=$(sed -n 's/^-- database: *\([a-z0-9_]*\) on \([a-z]*\).*/\1 \2/p' "$f" | head -1)
    name=${db% *}; server=${db#* }
    if [ "$server" = postgresql ]; then
        psql -h 127.0.0.1 -U postgres -tAc "select 1 from pg_database where datname='$name'" | grep -q 1 \
            || psql -h 127.0.0.1 -U postgres -qc "create database $name"
        PGOPTIONS=--client-min-messages=warning psql -h 127.0.0.1 -U postgres -d "$name" -q -v ON_ERROR_STOP=1 -f "$f" >/dev/null
    else
        mysql -uroot -e "create database if not exists $name default charset utf8mb4"
        mysql -uroot "$name" < "$f"
    fi
done
