#!/usr/bin/env bash
# Installs and starts PostgreSQL and Payara Server on this Debian machine (run as root), configures
# the Payara domain for yam, loads the schema and first data into an empty database, deploys the
# server WAR (004_yam/target/yam.war) when it has been built, and leaves everything running.
# Each step is skipped when it is already done, so a second run is quick. bin/server-stop.sh stops Payara.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD

MVN=${MVN:-mvn}                          # e.g. MVN="flock /tmp/yam-mvn.lock mvn"
PAYARA_ARTIFACT=fish.payara.distributions:payara:5.2022.5:zip
PAYARA_DIR=$ROOT/payara                  # out of git (.gitignore)
PAYARA_HOME=$PAYARA_DIR/payara5
ASADMIN=$PAYARA_HOME/bin/asadmin
DOMAIN=domain1
DOMAIN_DIR=$PAYARA_HOME/glassfish/domains/$DOMAIN
DOMAIN_LIB=$DOMAIN_DIR/lib
DOMAIN_XML=$DOMAIN_DIR/config/domain.xml
LOGIN_CONF=$DOMAIN_DIR/config/login.conf
UTIL_JAR=$ROOT/001_ralvanex/target/ralvanex-util-1.0-SNAPSHOT.jar
WAR=$ROOT/004_yam/target/yam.war
SCHEMA_SQL=$ROOT/003_yam/src/main/resources/db/yam-schema.sql
DATA_SQL=$ROOT/003_yam/src/main/resources/db/yam-data.sql
DB_NAME=yam DB_USER=yam DB_PASSWORD=yam
POOL=yamPool
REALM=yamRealm
JVM_OPTIONS=(-Dyam.environment=LOCAL)

export DEBIAN_FRONTEND=noninteractive
say() { echo "server-start: $*"; }
# true when the domain.xml contains the (extended) regular expression
in_domain_xml() { grep -Eq "$1" "$DOMAIN_XML"; }
domain_running() {
    local pid
    pid=$(cat "$DOMAIN_DIR/config/pid" 2>/dev/null) || return 1
    grep -q "$DOMAIN_DIR" "/proc/$pid/cmdline" 2>/dev/null
}

# --- programs from Debian's packages ---
need=()
command -v java >/dev/null || need+=(openjdk-17-jdk-headless)
command -v mvn >/dev/null || need+=(maven)
command -v pg_ctlcluster >/dev/null || need+=(postgresql)
command -v curl >/dev/null || need+=(curl)
if [ ${#need[@]} -gt 0 ]; then
    say "installing ${need[*]}"
    apt-get update
    apt-get install -y "${need[@]}"
fi

# --- PostgreSQL: cluster, role and database ---
pg_lsclusters -h | while read -r ver name port status rest; do
    if [ "$status" != online ]; then
        say "starting PostgreSQL cluster $ver/$name"
        pg_ctlcluster "$ver" "$name" start
    fi
done
for _ in $(seq 30); do pg_isready -q -h localhost && break; sleep 1; done
pg_isready -q -h localhost || { say "PostgreSQL does not answer on localhost"; exit 1; }
pg_admin() { runuser -u postgres -- psql -qAt -v ON_ERROR_STOP=1 "$@"; }
if [ -z "$(pg_admin -c "SELECT 1 FROM pg_roles WHERE rolname = '$DB_USER'")" ]; then
    say "creating role $DB_USER"
    pg_admin -c "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASSWORD'"
fi
if [ -z "$(pg_admin -c "SELECT 1 FROM pg_database WHERE datname = '$DB_NAME'")" ]; then
    say "creating database $DB_NAME"
    runuser -u postgres -- createdb -O "$DB_USER" "$DB_NAME"
fi

# --- schema and first data, only into a database without the tables ---
yam_psql() { PGPASSWORD=$DB_PASSWORD psql -qAt -v ON_ERROR_STOP=1 -h localhost -U "$DB_USER" -d "$DB_NAME" "$@"; }
if [ -z "$(yam_psql -c "SELECT to_regclass('yamuser')")" ]; then
    say "loading $SCHEMA_SQL and $DATA_SQL"
    yam_psql -1 -f "$SCHEMA_SQL" -f "$DATA_SQL"
    # the migration tool's jobs store the application templates and the DMS "Templates" folder (-100)
    if [ -d "$ROOT/005_db/target/classes" ]; then
        say "running the migration tool: 1.3.0 and DmsTemplateMigrator_v1_5_19"
        $MVN -q -B -f "$ROOT/005_db/pom.xml" exec:exec -Dyam.release=1.3.0
        $MVN -q -B -f "$ROOT/005_db/pom.xml" exec:exec -Dyam.main=com.ralvanex.yam.db.v1_5_19.DmsTemplateMigrator_v1_5_19
    else
        say "005_db not built: templates not migrated (README, Migration tool)"
    fi
fi

# --- Payara, unpacked from Maven Central ---
if [ ! -x "$ASADMIN" ]; then
    say "unpacking $PAYARA_ARTIFACT into $PAYARA_DIR"
    $MVN -q -B -N -f "$ROOT/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.6.1:unpack \
        -Dartifact="$PAYARA_ARTIFACT" -DoutputDirectory="$PAYARA_DIR" -Dmdep.overWriteReleases=true
fi

# --- domain lib (server classloader): JDBC driver, the realm login module (001) and slf4j ---
restart=false
pg_version=$(sed -n 's:.*<artifactId>postgresql</artifactId><version>\([^<]*\)</version>.*:\1:p' pom.xml | head -1)
slf4j_version=$(sed -n 's:.*<slf4j.version>\([^<]*\)</slf4j.version>.*:\1:p' pom.xml | head -1)
for art in org.postgresql:postgresql:$pg_version org.slf4j:slf4j-api:$slf4j_version org.slf4j:slf4j-jdk14:$slf4j_version; do
    IFS=: read -r _ a v <<<"$art"
    if [ ! -f "$DOMAIN_LIB/$a-$v.jar" ]; then
        say "copying $art into the domain lib"
        rm -f "$DOMAIN_LIB/$a"-[0-9]*.jar
        $MVN -q -B -N -f "$ROOT/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
            -Dartifact="$art" -DoutputDirectory="$DOMAIN_LIB"
        restart=true
    fi
done
if [ ! -f "$UTIL_JAR" ]; then
    say "building $UTIL_JAR"
    [ -f /usr/share/icedtea-web/javaws.jar ] || apt-get install -y icedtea-netx
    $MVN -q -B -f "$ROOT/pom.xml" -pl 001_ralvanex -am -DskipTests install
fi
if ! cmp -s "$UTIL_JAR" "$DOMAIN_LIB/$(basename "$UTIL_JAR")"; then
    say "copying $(basename "$UTIL_JAR") into the domain lib"
    cp "$UTIL_JAR" "$DOMAIN_LIB/"
    restart=true
fi

# --- JAAS context of the realm ---
if ! grep -q "^$REALM " "$LOGIN_CONF"; then
    say "adding $REALM to login.conf"
    printf '\n%s {\n\tcom.ralvanex.yam.gf.realm.YamJDBCLoginModule required;\n};\n' "$REALM" >>"$LOGIN_CONF"
    restart=true
fi

# --- Google Drive stand-in (stubs/gdrive) for the DMS storage provider 2 (004 application.properties) ---
GDRIVE_JAR=$ROOT/stubs/gdrive/target/gdrive-stub-1.0-SNAPSHOT.jar
if [ -f "$GDRIVE_JAR" ] && ! curl -sf -o /dev/null -X POST http://localhost:8091/token; then
    say "starting the Google Drive stand-in on port 8091 (files in /tmp/yam-storage/gdrive)"
    mkdir -p /tmp/yam-storage
    cp "$GDRIVE_JAR" /tmp/yam-storage/gdrive-stub.jar
    setsid nohup java -cp /tmp/yam-storage/gdrive-stub.jar gdrive.stub.DriveServer 8091 /tmp/yam-storage/gdrive \
        >/tmp/yam-storage/gdrive.log 2>&1 </dev/null &
    for _ in $(seq 20); do curl -sf -o /dev/null -X POST http://localhost:8091/token && break; sleep 0.5; done
fi

# --- domain ---
if ! domain_running; then
    say "starting $DOMAIN"
    "$ASADMIN" start-domain "$DOMAIN"
    restart=false
fi

if ! in_domain_xml "<jdbc-connection-pool [^>]*name=\"$POOL\""; then
    say "creating JDBC pool $POOL"
    "$ASADMIN" create-jdbc-connection-pool --restype javax.sql.DataSource \
        --datasourceclassname org.postgresql.ds.PGSimpleDataSource \
        --property "serverName=localhost:portNumber=5432:databaseName=$DB_NAME:user=$DB_USER:password=$DB_PASSWORD" \
        "$POOL"
fi
if ! in_domain_xml '<jdbc-resource [^>]*jndi-name="jdbc/yam"'; then
    say "creating JDBC resource jdbc/yam"
    "$ASADMIN" create-jdbc-resource --connectionpoolid "$POOL" jdbc/yam
fi
if ! in_domain_xml "<auth-realm [^>]*name=\"$REALM\""; then
    # User, password and groups as YAMUSER and YAMUSER_USERGROUP (003 User) hold them; the password is plain text.
    say "creating realm $REALM"
    "$ASADMIN" create-auth-realm --classname com.sun.enterprise.security.auth.realm.jdbc.JDBCRealm \
        --property "jaas-context=$REALM:datasource-jndi=jdbc/yam:user-table=YAMUSER:user-name-column=USERNAME:password-column=PASSWORD:group-table=YAMUSER_USERGROUP:group-table-user-name-column=USERNAME:group-name-column=GROUPID:digest-algorithm=none" \
        "$REALM"
fi
for opt in "${JVM_OPTIONS[@]}"; do
    if ! grep -qF "<jvm-options>$opt</jvm-options>" "$DOMAIN_XML"; then
        say "adding JVM option $opt"
        "$ASADMIN" create-jvm-options -- "${opt//:/\\:}"
        restart=true
    fi
done
# The client connects straight to OpenMQ (port 7676): start the broker with the domain, not on first use.
if ! in_domain_xml '<jms-host [^>]*lazy-init="false"'; then
    say "starting OpenMQ with the domain"
    "$ASADMIN" set configs.config.server-config.jms-service.jms-host.default_JMS_host.lazy-init=false
    restart=true
fi
if $restart; then
    say "restarting $DOMAIN"
    "$ASADMIN" restart-domain "$DOMAIN"
fi

# --- the server WAR ---
if [ -f "$WAR" ]; then
    sum=$(sha1sum "$WAR" | cut -d' ' -f1)
    if ! in_domain_xml '<application [^>]*name="yam"' || [ "$(cat "$PAYARA_DIR/yam.war.sha1" 2>/dev/null)" != "$sum" ]; then
        say "deploying $WAR"
        rm -f "$PAYARA_DIR/yam.war.sha1"
        # a yam deployed over a running one finds the old one's persistence unit closed, or fails to
        # start: the old one goes first, with a restart of the domain
        if in_domain_xml '<application [^>]*name="yam"'; then
            say "undeploying the running yam and restarting $DOMAIN"
            "$ASADMIN" undeploy yam
            "$ASADMIN" restart-domain "$DOMAIN"
        fi
        "$ASADMIN" deploy --force=true --name yam --contextroot /yam "$WAR"
        echo "$sum" >"$PAYARA_DIR/yam.war.sha1"
    fi
else
    say "$WAR not built: nothing deployed"
fi

say "running: http://localhost:8080/yam, admin console http://localhost:4848, OpenMQ on 7676"
