#!/bin/sh
# Stand-in for the dataflow server: runs one stage of the stages module with the dataflow-engine stand-in
# (com.g1.dcg.server.dataflow.engine.StageRunner). Needs `mvn -B install -DskipTests` once.
# Maven compiles stages and writes its test classpath (which holds the engine); java runs the stage.
# Arguments: see `stubs/run-stage.sh --help`.
root=$(cd "$(dirname "$0")/.." && pwd)
cp="$root/stages/target/run-stage.classpath"
mvn -B -q -f "$root/stages/pom.xml" compile dependency:build-classpath \
	-Dmdep.includeScope=test -Dmdep.outputFile="$cp" >&2 || exit 2
exec java -cp "$root/stages/target/classes:$(cat "$cp")" com.g1.dcg.server.dataflow.engine.StageRunner "$@"
