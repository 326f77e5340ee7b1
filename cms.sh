#!/usr/bin/env bash
# Starts CMS: assembles the built bundles (after `mvn -B verify` or `mvn -B install`) and the target platform
# into runtime/ with its configuration/config.ini, then starts Equinox with the CMS application.
# Logs, settings and the database (db/) go under runtime/ and are kept between starts. Extra arguments are passed to Equinox.
set -euo pipefail
cd "$(dirname "$0")"
rt=$PWD/runtime
mvn -B -q -f launcher/pom.xml package
rm -rf "$rt/plugins"
mkdir -p "$rt/plugins" "$rt/configuration"
cp launcher/target/plugins/*.jar "$rt/plugins/"
for m in $(sed -n 's|.*<module>\(.*\)</module>.*|\1|p' pom.xml); do
  for j in "$m"/target/*.jar; do [ -f "$j" ] && cp "$j" "$rt/plugins/"; done
done
osgi=$rt/plugins/org.eclipse.osgi-3.7.1.jar
unzip -p "$osgi" JavaSE-1.7.profile > "$rt/configuration/JavaSE-1.7.profile"
bundles=""
for j in "$rt"/plugins/*.jar; do
  case "$(basename "$j")" in
    org.eclipse.osgi-*) continue ;;
    org.eclipse.equinox.common-*) b="reference:file:$j@2:start" ;;
    org.eclipse.core.runtime-*) b="reference:file:$j@start" ;;
    *) b="reference:file:$j" ;;
  esac
  bundles="${bundles:+$bundles,}$b"
done
cat > "$rt/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=ru.evvetro.cms.rcp.application
eclipse.product=ru.evvetro.cms.rcp.product
osgi.java.profile=file:$rt/configuration/JavaSE-1.7.profile
org.osgi.framework.executionenvironment=OSGi/Minimum-1.0,OSGi/Minimum-1.1,OSGi/Minimum-1.2,CDC-1.0/Foundation-1.0,CDC-1.1/Foundation-1.1,J2SE-1.2,J2SE-1.3,J2SE-1.4,J2SE-1.5,JavaSE-1.6,JavaSE-1.7,JavaSE-1.8,JavaSE-9,JavaSE-10,JavaSE-11,JavaSE-17
osgi.compatibility.bootdelegation=true
osgi.parentClassloader=ext
org.osgi.framework.bootdelegation=sun.*
eclipse.registry.MultiLanguage=true
INI
cd "$rt"
# CMS asks to be started again (Restart, a new language) by exiting with code 23, as Eclipse's own launcher does
trap 'kill $pid 2>/dev/null; wait $pid; exit 143' TERM INT
while :; do
  java -Dosgi.noShutdown=false ${JAVA_OPTS:-} -jar "$osgi" -configuration "$rt/configuration" -clean -consoleLog -data "$rt/workspace" "$@" &
  pid=$! rc=0
  wait $pid || rc=$?
  [ $rc = 23 ] || exit $rc
done
