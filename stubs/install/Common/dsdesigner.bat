#!/bin/sh
# Stand-in for a designer program of the host suite (started by ApplicationLauncher): it reports
# the arguments it was given (the document to open) on stdout and in designer.log in the build dir.
echo "$(basename "$0") $*"
echo "$(date '+%Y-%m-%d %H:%M:%S') $(basename "$0") $*" >> "$(dirname "$0")/../../designer.log"
