#!/usr/bin/env bash
# The SQL tools' server: installs Debian's mariadb-server where it is missing, starts it on this
# machine (loopback only) and loads the reference schema (reference.cfg) and rows (reference.sql),
# the same that the build turns into the embedded database, into each database named as an
# argument (default: Core and dataobjects2, the names that data.extDatabaseName and the SQL tools
# use). The account is the one that the data.extDatabaseUsername / data.extDatabasePassword
# settings in Property_Files/ice.properties name. Run as root from anywhere; safe to run again.
set -euo pipefail
HERE=$(cd "$(dirname "$0")/.." && pwd)
RES="$HERE/src/main/resources"
CFG="$RES/net/lanmerex/icelib/filehandling/reference.cfg"
ROWS="$RES/net/lanmerex/icelib/filehandling/reference.sql"
setting() { sed -n "s/^$1=//p" "$RES/Property_Files/ice.properties" | head -1; }
USER_NAME=$(setting data.extDatabaseUsername)
USER_PASS=$(setting data.extDatabasePassword)
DATABASES=${*:-Core dataobjects2}

if ! command -v mariadbd >/dev/null 2>&1; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -qq
	apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
	mkdir -p /run/mysqld
	chown mysql:mysql /run/mysqld
	(setsid mariadbd-safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
	for i in $(seq 1 60); do
		mariadb-admin ping --silent >/dev/null 2>&1 && break
		sleep 1
	done
fi
mariadb-admin ping --silent >/dev/null

for DB in $DATABASES; do
	{
		echo "DROP DATABASE IF EXISTS \`$DB\`; CREATE DATABASE \`$DB\`; USE \`$DB\`;"
		# Table_Create_NAME=col TYPE|col TYPE|...: every column is VARCHAR(4000) there; MariaDB
		# keeps such rows as TEXT (a row of many VARCHAR(4000) columns is over its row size limit).
		sed -n 's/^Table_Create_\([^=]*\)=\(.*\)$/\1\t\2/p' "$CFG" | while IFS=$'\t' read -r table cols; do
			cols=$(echo "$cols" | sed -e 's/|\s*$//' -e 's/\s*\([A-Za-z0-9_]*\) VARCHAR([0-9]*)/`\1` TEXT/g' -e 's/|/, /g')
			echo "CREATE TABLE \`$table\` ($cols);"
		done
		# The rows: each line that starts with INSERT, one statement a line, as DBMirrorApp runs them.
		grep '^INSERT' "$ROWS" | sed 's/;*$/;/'
		# The price rows that SQLExport reads and writes in its furniture database (an option's
		# price code and value in a type), a table the reference schema has not.
		echo "CREATE TABLE pricing_values (option_id TEXT, type_id TEXT, code TEXT, value TEXT);"
	} | mariadb
done
# The catalog wizard's mapping database: the one table that its SIF Import and Product Parse steps
# write (MySqlUtility.formatCatalog: a catalog's name, its key, and its creation date).
mariadb -e "CREATE DATABASE IF NOT EXISTS catalog_mapping;
	CREATE TABLE IF NOT EXISTS catalog_mapping.catalog (name VARCHAR(255) PRIMARY KEY, created DATE);"
# The SIF import database that SQLExport, SQLExportRemover, ONUtil and SIFFilterFile1-3 read (the
# tables of SIF_Database, with the columns that their queries select and join; the numeric id of an
# option_on / option_go / type_sl row is what type_option, option_attributes, type_option_pn and
# sub_type_sl point at). Its rows are the user's import: they are kept when the script runs again.
mariadb -e "CREATE DATABASE IF NOT EXISTS sif; USE sif;
	CREATE TABLE IF NOT EXISTS type_sl (id INT PRIMARY KEY, type_id VARCHAR(255));
	CREATE TABLE IF NOT EXISTS sub_type_sl (type_id INT, child_id INT);
	CREATE TABLE IF NOT EXISTS type_option_sl (type_id INT, option_id VARCHAR(255));
	CREATE TABLE IF NOT EXISTS option_go (id INT PRIMARY KEY, option_id VARCHAR(255));
	CREATE TABLE IF NOT EXISTS type_option_pn (type_id VARCHAR(255), option_id INT, gspot INT);
	CREATE TABLE IF NOT EXISTS type_attributes_pn (type_id VARCHAR(255), attribute_id VARCHAR(255), value TEXT);
	CREATE TABLE IF NOT EXISTS type_po (type_id VARCHAR(255) PRIMARY KEY);
	CREATE TABLE IF NOT EXISTS type_attributes (type_id VARCHAR(255), attribute_id VARCHAR(255), value TEXT);
	CREATE TABLE IF NOT EXISTS option_on (id INT PRIMARY KEY, option_id VARCHAR(255), type_id VARCHAR(255));
	CREATE TABLE IF NOT EXISTS type_option (type_id VARCHAR(255), option_id INT);
	CREATE TABLE IF NOT EXISTS option_attributes (id INT, attribute_id VARCHAR(255), value TEXT);"
mariadb -e "CREATE USER IF NOT EXISTS '$USER_NAME'@'localhost' IDENTIFIED BY '$USER_PASS';
	CREATE USER IF NOT EXISTS '$USER_NAME'@'127.0.0.1' IDENTIFIED BY '$USER_PASS';
	GRANT ALL ON *.* TO '$USER_NAME'@'localhost'; GRANT ALL ON *.* TO '$USER_NAME'@'127.0.0.1';"
for DB in $DATABASES; do
	echo "MariaDB: $DB has $(mariadb -N -e "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='$DB'") tables, $(mariadb -N -e "SELECT COUNT(*) FROM \`$DB\`.types") types"
done
