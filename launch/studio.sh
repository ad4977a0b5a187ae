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
# the Sync Manager's JMS API jar where SdbEnvironment looks for it: below the stand-in root (INDEPDATAPATH) in use
extern=${SDB_STANDIN_ROOT:-$HOME/.sdbstandin}/app/syncman/extern
[ -f "$extern/javaee.jar" ] || { mkdir -p "$extern" && cp "$dir/plugins/com.sap.sdb.tools.ui.syncman/lib/jms.jar" "$extern/javaee.jar"; }
# Crypt (Sync Manager) loads the JDK's JCE provider class by name
exec java --add-exports java.base/com.sun.crypto.provider=ALL-UNNAMED ${SDB_STANDIN_ROOT:+-Dsdb.standin.root="$SDB_STANDIN_ROOT"} -Ddbm.instroot="$here/../stubs" -Dosgi.framework="file:$dir/plugins/org.eclipse.osgi.jar" -jar "$dir/plugins/org.eclipse.equinox.launcher.jar" -configuration "$dir/configuration" \
    -data "${STUDIO_WORKSPACE:-$HOME/sdb/DatabaseStudio}" -consoleLog "$@"
