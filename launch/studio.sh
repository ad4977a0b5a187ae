#!/bin/sh
# Starts the Database Studio from the installation the launch modules build in launch/studio/target/studio.
# The workspace is $STUDIO_WORKSPACE (default ~/sdb/DatabaseStudio); the user management database is
# created through the dbmcli stand-in of stubs/bin under $SDB_STANDIN_ROOT (default ~/.sdbstandin).
# Without a display, run it under Xvfb: xvfb-run -a -s "-screen 0 1280x1024x24" launch/studio.sh
here=$(cd "$(dirname "$0")" && pwd)
dir=$here/studio/target/studio
PATH=$here/../stubs/bin:$PATH
SAPDB_NO_INDEPPATH=Y
export PATH SAPDB_NO_INDEPPATH
exec java ${SDB_STANDIN_ROOT:+-Dsdb.standin.root="$SDB_STANDIN_ROOT"} -Ddbm.instroot="$here/../stubs" -jar "$dir/plugins/org.eclipse.osgi.jar" -configuration "$dir/configuration" \
    -data "${STUDIO_WORKSPACE:-$HOME/sdb/DatabaseStudio}" -consoleLog "$@"
