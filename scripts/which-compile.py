#!/usr/bin/env python3
"""scripts/which-compile.py [--apply] PREFIX...   (run at the repository root)
Takes the excluded files whose path (relative to src/main/java) starts with one of PREFIXes out of the
exclusion list, compiles, puts back those that fail, and repeats until the build passes. Prints which
of them compile. With --apply the pom keeps them out of the list; without, the pom is restored."""
import re, subprocess, sys
args = sys.argv[1:]
apply = '--apply' in args
prefixes = [a for a in args if a != '--apply']
if not prefixes: print(__doc__); sys.exit(1)
orig = open('pom.xml').read()
excl = re.findall(r'<exclude>([^<]+)</exclude>', orig)
cand = {e for e in excl if any(e.startswith(p) for p in prefixes)}
def write(keep):
    s = orig
    for e in excl:
        if e not in keep:
            s = re.sub(r'\n\s*<exclude>%s</exclude>[^\n]*' % re.escape(e), '', s, count=1)
    open('pom.xml', 'w').write(s)
trying = set(cand)
try:
    for it in range(30):
        write(set(excl) - trying)
        r = subprocess.run(['mvn', '-B', '-ntp', '-o', 'compile'], capture_output=True, text=True)
        if r.returncode == 0: break
        errs = '\n'.join(l for l in r.stdout.splitlines() if l.startswith('[ERROR]'))
        bad = set(re.findall(r'included-src/([^\s:\[]+\.(?:kt|java))', errs))
        if not bad:
            print(r.stdout[-4000:]); trying = set(); break
        outside = bad - trying
        if outside: print('files outside the candidates fail now:', sorted(outside))
        if not (bad & trying):
            print(r.stdout[-4000:]); trying = set(); break
        trying -= bad
        print('iteration', it, 'still trying', len(trying), flush=True)
finally:
    if apply: write(set(excl) - trying)
    else: open('pom.xml', 'w').write(orig)
print('compile now (%d of %d):' % (len(trying), len(cand)))
for f in sorted(trying): print('  ', f)
