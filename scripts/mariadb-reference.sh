#!/usr/bin/env bash
# The SQL tools' server: installs Debian's mariadb-server where it is missing, starts it on this
# machine (loopback only) and loads the reference schema (reference.cfg) and rows (reference.sql),
# the same that the build turns into the embedded database, into each database named as an
# argument (default: Core and dataobjects2, the names that data.extDatabaseName and the SQL tools
# use). The account is the one that the data.extDatabaseUsername / data.extDatabasePassword
# settings in Property_Files/ice.properties name. Run as root from anywhere; safe to run again (the
# reference tables are made anew, the tables of the user's rows keep them).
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
		echo "CREATE DATABASE IF NOT EXISTS \`$DB\`; USE \`$DB\`;"
		# Table_Create_NAME=col TYPE|col TYPE|...: every column is VARCHAR(4000) there; MariaDB
		# keeps such rows as TEXT (a row of many VARCHAR(4000) columns is over its row size limit).
		sed -n 's/^Table_Create_\([^=]*\)=\(.*\)$/\1\t\2/p' "$CFG" | while IFS=$'\t' read -r table cols; do
			cols=$(echo "$cols" | sed -e 's/|\s*$//' -e 's/\s*\([A-Za-z0-9_]*\) VARCHAR([0-9]*)/`\1` TEXT/g' -e 's/|/, /g')
			echo "DROP TABLE IF EXISTS \`$table\`; CREATE TABLE \`$table\` ($cols);"
		done
		# The rows: each line that starts with INSERT, one statement a line, as DBMirrorApp runs them.
		grep '^INSERT' "$ROWS" | sed 's/;*$/;/'
		# The price rows that SQLExport reads and writes in its furniture database (an option's
		# price code and value in a type), a table the reference schema has not.
		echo "DROP TABLE IF EXISTS pricing_values; CREATE TABLE pricing_values (option_id TEXT, type_id TEXT, code TEXT, value TEXT);"
		# The tables of the older schema that CostChecker and LoadTest read (an option, its
		# attributes with their cost, and the tables that LoadTest only counts, by their key), with
		# the columns that their queries name. Their rows are the user's: kept on a second run.
		echo "CREATE TABLE IF NOT EXISTS option_objects (option_id VARCHAR(255));
			CREATE TABLE IF NOT EXISTS attributes_table (attribute_key VARCHAR(255), option_id VARCHAR(255), cost VARCHAR(255));
			CREATE TABLE IF NOT EXISTS type_lw (type_id VARCHAR(255));
			CREATE TABLE IF NOT EXISTS type_objects (type_id VARCHAR(255));
			CREATE TABLE IF NOT EXISTS attribute_proxy_objects (attribute_key VARCHAR(255));
			CREATE TABLE IF NOT EXISTS option_group (group_id VARCHAR(255));"
	} | mariadb
done
# The catalog wizard's mapping database: the table that its SIF Import and Product Parse steps
# write (MySqlUtility.formatCatalog: a catalog's name, its key, and its creation date), and the
# attribute mapping that its Asset Processing and Resource Map steps read (the columns of
# MySqlUtility.formatResourceMapping, in its order, that DBRead.loadAttributeMappings selects).
# Base_Furniture is the third of the basic databases that its Find Catalogs step looks for
# (MySqlConstants.getBasicDatabases, with Core and catalog_mapping).
mariadb -e "CREATE DATABASE IF NOT EXISTS catalog_mapping;
	CREATE TABLE IF NOT EXISTS catalog_mapping.catalog (name VARCHAR(255) PRIMARY KEY, created DATE);
	CREATE TABLE IF NOT EXISTS catalog_mapping.attribute_mapping (attribute_name VARCHAR(255), name VARCHAR(255), priority VARCHAR(255),
		reference_id VARCHAR(255), modifier VARCHAR(255), default_value VARCHAR(255), catalog_type VARCHAR(255), class_name VARCHAR(255),
		created DATE, expired DATE);
	CREATE DATABASE IF NOT EXISTS Base_Furniture;"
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
