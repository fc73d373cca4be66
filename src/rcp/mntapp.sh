#!/bin/sh
# Starts 星辰GPS车辆监控系统 (Eclipse 3.3 RCP) on Java 17 from this folder. Usage: sh mntapp.sh [-Dprop=value ...]
# Data folder (Derby database gisdb, terminal feed and outbox, workspace with the settings): $MNTAPP_DATA, default ./data
cd "$(dirname "$0")" || exit 1
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
DATA="${MNTAPP_DATA:-$PWD/data}"
mkdir -p "$DATA"
# first start: build the database with the program's own schema and seed data
if [ ! -d "$DATA/gisdb" ]; then
  "$JAVA" -Dderby.system.home="$DATA" -cp "plugins/MntApp_1.0.0.jar:lib/*" com.welriren.model.impl.MntDBBuilder > "$DATA/dbbuild.log" 2>&1
fi
# -Dosgi.noShutdown=false: the framework stops with the workbench; --add-exports: SWT_AWT needs sun.awt.X11
exec "$JAVA" \
  -Dosgi.noShutdown=false \
  --add-exports=java.desktop/sun.awt.X11=ALL-UNNAMED \
  -Dderby.system.home="$DATA" \
  -Djgis.mapdir="$PWD/maps" \
  "$@" \
  -cp plugins/org.eclipse.osgi.jar:plugins/MntApp_1.0.0.jar org.eclipse.core.launcher.Main \
  -configuration configuration -data "$DATA/workspace" -clean -consoleLog -nosplash
