#!/usr/bin/env bash
# Stands in for the public remote nodes that DEFAULT_NODES names: starts a local `monerod --regtest` on the
# ports they use (18081 and 18089) when none answers there. Used by the README's commands and by .ci/run.
# DATA_DIR picks the chain's folder (default: a fresh temporary one).
set -e
if curl -sf -o /dev/null http://localhost:18081/get_info; then exit 0; fi
dir=${DATA_DIR:-$(mktemp -d)}
monerod --regtest --offline --fixed-difficulty 1 --data-dir "$dir" --rpc-bind-ip 127.0.0.1 \
  --rpc-bind-port 18081 --rpc-restricted-bind-port 18089 --non-interactive --no-igd \
  --log-file "$dir/monerod.log" --detach >/dev/null
for _ in $(seq 120); do
  curl -sf -o /dev/null http://localhost:18081/get_info && exit 0
  sleep 1
done
echo "regtest node did not answer on port 18081" >&2
exit 1
