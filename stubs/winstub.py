"""Shared part of the stand-ins in stubs/ for the Windows commands (reg, sc.exe,
setx, icacls, wmic, cmd, wscript, javaw, rundll32.exe, powershell.exe), the router
program saprouter and its tools sapgenpse and SAPCAR. Each command file in stubs/
says what it stands in for and calls one function here.

The state a real Windows keeps (registry, services, environment, locked screens)
is kept in JSON files under WINSTATE: $B1_HOME/windows, where B1_HOME is the test
home of stubs/run.sh. The program runs most commands with an environment of only
SECUDIR, SNC_LIB and SNC_LIB64, so B1_HOME is then found from SECUDIR
($B1_HOME/ProgramFiles/saprouter/).
"""
import json
import os
import re
import signal
import subprocess
import sys
import time
import zipfile

STUBS = os.path.dirname(os.path.realpath(__file__))


def home():
    if os.environ.get("B1_HOME"):
        return os.environ["B1_HOME"]
    secudir = os.environ.get("SECUDIR", "").rstrip("/")
    return os.path.dirname(os.path.dirname(secudir)) if secudir else os.path.join(os.path.dirname(STUBS), "target", "home")


def state_file(name):
    d = os.path.join(home(), "windows")
    os.makedirs(d, exist_ok=True)
    return os.path.join(d, name)


def load(name, default):
    try:
        with open(state_file(name)) as f:
            return json.load(f)
    except (OSError, ValueError):
        return default


def save(name, data):
    with open(state_file(name), "w") as f:
        json.dump(data, f, indent=1)


def args():
    """Java's Runtime.exec splits on blanks and keeps the quotes: join again and split as Windows does."""
    line = " ".join(sys.argv[1:])
    out, cur, quoted, has = [], "", False, False
    i = 0
    while i < len(line):
        c = line[i]
        if c == "\\" and i + 1 < len(line) and line[i + 1] == '"':
            cur += '"'
            has = True
            i += 2
            continue
        if c == '"':
            quoted = not quoted
            has = True
        elif c.isspace() and not quoted:
            if has:
                out.append(cur)
            cur, has = "", False
        else:
            cur += c
            has = True
        i += 1
    if has:
        out.append(cur)
    return out


def fail(message, code=1):
    print(message, file=sys.stderr)
    sys.exit(code)


# ---- registry ----
def keyname(key):
    key = key.replace("HKLM\\", "HKEY_LOCAL_MACHINE\\").replace("HKCU\\", "HKEY_CURRENT_USER\\")
    return key.rstrip("\\")


def from_reg_path(value):
    """a Linux path written the Windows way (/\\home\\\\x\\\\) is made a Linux path again"""
    return re.sub(r"[\\/]+", "/", value) if value.startswith("/\\") else value


def reg_import(path):
    reg = load("registry.json", {})
    key = None
    with open(path, encoding="utf-8", errors="replace") as f:
        for line in f:
            line = line.strip()
            m = re.match(r"^\[(-?)(.*)\]$", line)
            if m:
                key = keyname(m.group(2))
                if m.group(1):
                    reg.pop(key.upper(), None)
                    key = None
                else:
                    reg.setdefault(key.upper(), {"name": key, "values": {}})
                continue
            m = re.match(r'^"((?:[^"\\]|\\.)*)"=(.*)$', line)
            if key and m:
                name, raw = m.group(1).replace('\\"', '"').replace("\\\\", "\\"), m.group(2)
                if raw.startswith('"'):
                    value = ["REG_SZ", from_reg_path(raw[1:-1].replace('\\"', '"').replace("\\\\", "\\"))]
                elif raw.startswith("dword:"):
                    value = ["REG_DWORD", "0x%x" % int(raw[6:], 16)]
                elif raw.startswith("hex(2):"):
                    data = bytes(int(b, 16) for b in raw[7:].split(",") if b.strip())
                    value = ["REG_EXPAND_SZ", data.decode("utf-16-le").rstrip("\0")]
                else:
                    continue
                reg[key.upper()]["values"][name] = value
    save("registry.json", reg)


def reg():
    a = [x for x in args() if not x.lower().startswith("/reg:")]
    op = a[0].lower()
    if op == "import":
        if not os.path.exists(a[1]):
            fail("ERROR: Error opening the file. There may be a disk or file system error.")
        reg_import(a[1])
        print("The operation completed successfully.")
        return
    reg_ = load("registry.json", {})
    key = keyname(a[1])
    opts = {}
    i = 2
    while i < len(a):
        if a[i].lower() in ("/v", "/t", "/d") and i + 1 < len(a):
            opts[a[i].lower()] = a[i + 1]
            i += 2
        else:
            opts[a[i].lower()] = ""
            i += 1
    entry = reg_.get(key.upper())
    if op == "query":
        if entry is None or ("/v" in opts and opts["/v"] not in entry["values"]):
            fail("ERROR: The system was unable to find the specified registry key or value.")
        names = [opts["/v"]] if "/v" in opts else list(entry["values"])
        print()
        print(entry["name"])
        for n in names:
            t, v = entry["values"][n]
            print("    %s    %s    %s" % (n, t, v))
        print()
    elif op == "add":
        entry = reg_.setdefault(key.upper(), {"name": key, "values": {}})
        if "/v" in opts:
            entry["values"][opts["/v"]] = [opts.get("/t", "REG_SZ"), opts.get("/d", "")]
        save("registry.json", reg_)
        print("The operation completed successfully.")
    elif op == "delete":
        if entry is None or ("/v" in opts and opts["/v"] not in entry["values"]):
            fail("ERROR: The system was unable to find the specified registry key or value.")
        if "/v" in opts:
            del entry["values"][opts["/v"]]
        else:
            del reg_[key.upper()]
        save("registry.json", reg_)
        print("The operation completed successfully.")
    else:
        fail("ERROR: Invalid syntax.")


def reg_value(key, name):
    entry = load("registry.json", {}).get(keyname(key).upper())
    return entry["values"].get(name, [None, None])[1] if entry else None


def reg_set(key, name, kind, value):
    reg_ = load("registry.json", {})
    reg_.setdefault(keyname(key).upper(), {"name": keyname(key), "values": {}})["values"][name] = [kind, value]
    save("registry.json", reg_)


# ---- services ----
SERVICES = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\"


def running(name):
    pid = load("services.json", {}).get(name.upper())
    if not pid:
        return False
    try:
        os.kill(pid, 0)
        with open("/proc/%d/stat" % pid) as f:
            return f.read().split()[2] != "Z"
    except OSError:
        return False


def sc():
    a = args()
    op, name = a[0].lower(), a[1]
    key = SERVICES + name
    exists = reg_value(key, "ImagePath") is not None
    services = load("services.json", {})
    if op == "create":
        if exists:
            fail("[SC] CreateService FAILED 1073:\n\nThe specified service already exists.", 1073)
        opts = dict(zip(a[2::2], a[3::2]))
        reg_set(key, "ImagePath", "REG_EXPAND_SZ", opts.get("binPath=", ""))
        reg_set(key, "ObjectName", "REG_SZ", opts.get("obj=", "LocalSystem"))
        print("[SC] CreateService SUCCESS")
    elif not exists:
        fail("[SC] OpenService FAILED 1060:\n\nThe specified service does not exist as an installed service.", 1060)
    elif op == "query":
        print("\nSERVICE_NAME: %s\n        TYPE               : 10  WIN32_OWN_PROCESS\n        STATE              : %s\n"
              % (name, "4  RUNNING" if running(name) else "1  STOPPED"))
    elif op == "start":
        if running(name):
            fail("[SC] StartService FAILED 1056:\n\nAn instance of the service is already running.", 1056)
        command = args_of(reg_value(key, "ImagePath"))
        if not os.path.exists(command[0]):
            fail("[SC] StartService FAILED 2:\n\nThe system cannot find the file specified.", 2)
        env = dict(os.environ, B1_HOME=home())
        p = subprocess.Popen([os.path.join(STUBS, "saprouter")] + command[1:], env=env,
                             stdin=subprocess.DEVNULL, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL, start_new_session=True)
        services[name.upper()] = p.pid
        save("services.json", services)
        time.sleep(0.5)
        print("\nSERVICE_NAME: %s\n        STATE              : 2  START_PENDING\n" % name)
    elif op == "stop":
        if not running(name):
            fail("[SC] ControlService FAILED 1062:\n\nThe service has not been started.", 1062)
        os.kill(services[name.upper()], signal.SIGTERM)
        for _ in range(50):
            if not running(name):
                break
            time.sleep(0.1)
        print("\nSERVICE_NAME: %s\n        STATE              : 1  STOPPED\n" % name)
    elif op == "delete":
        if running(name):
            os.kill(services[name.upper()], signal.SIGTERM)
        reg_ = load("registry.json", {})
        reg_.pop(keyname(key).upper(), None)
        save("registry.json", reg_)
        services.pop(name.upper(), None)
        save("services.json", services)
        print("[SC] DeleteService SUCCESS")
    else:
        fail("ERROR: Invalid syntax.")


def args_of(command_line):
    saved = sys.argv
    sys.argv = [""] + command_line.split(" ")
    try:
        return args()
    finally:
        sys.argv = saved


# ---- the router ----
def options(a):
    opts, i = {}, 0
    while i < len(a):
        if a[i].startswith("-") and len(a[i]) >= 2:
            flag = a[i][1]
            value = a[i][2:]
            if not value and i + 1 < len(a) and not a[i + 1].startswith("-"):
                value = a[i + 1]
                i += 1
            opts[flag] = value
        i += 1
    return opts


def saprouter():
    a = args()
    if a and a[0] == "service":
        serve(options(a[1:]))
        return
    # admin calls act on the running service
    signals = {"-n": signal.SIGHUP, "-d": signal.SIGUSR1, "-f": signal.SIGUSR2}
    if not a or a[0] not in signals:
        fail("saprouter: unknown option")
    if not running("SAPRouter"):
        fail("*** ERROR => NiPConnect2: SAProuter not running", 8)
    os.kill(load("services.json", {})["SAPROUTER"], signals[a[0]])
    print("SAProuter: %s sent" % a[0])


def serve(o):
    import socket
    import threading
    trace = o.get("T", os.path.join(os.environ.get("SECUDIR", "."), "dev_rout"))
    log = o.get("G")
    routtab = o.get("R", "saprouttab")
    level = o.get("V", "1")

    def write(path, text, mode="a"):
        if path:
            with open(path, mode) as f:
                f.write(time.strftime("%a %b %d %H:%M:%S %Y ") + text + "\n")

    def read_table(_sig=None, _frame=None):
        try:
            with open(routtab) as f:
                lines = [x for x in f if x.strip() and not x.startswith("#")]
        except OSError:
            lines = []
        write(trace, "route table %s read: %d entries" % (routtab, len(lines)))

    write(trace, "SAProuter trace, level %s, options %s" % (level, " ".join("-%s %s" % kv for kv in sorted(o.items()))),
          "a" if "E" in o else "w")
    write(log, "SAProuter started on port %s" % o.get("S", "3299"), "a" if "E" in o else "w")
    read_table()
    signal.signal(signal.SIGHUP, read_table)
    signal.signal(signal.SIGUSR1, lambda s, f: write(trace, "buffers written to trace"))
    signal.signal(signal.SIGUSR2, lambda s, f: write(trace, "buffers flushed"))
    signal.signal(signal.SIGTERM, lambda s, f: (write(log, "SAProuter stopped"), os._exit(0)))
    server = socket.socket(socket.AF_INET6 if "6" in o else socket.AF_INET)
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("::" if "6" in o else "127.0.0.1", int(o.get("S", "3299"))))
    server.listen(5)

    def talk(conn, peer):
        write(log, "connection from %s" % (peer,))
        conn.close()

    while True:
        try:
            conn, peer = server.accept()
        except InterruptedError:
            continue
        threading.Thread(target=talk, args=(conn, peer), daemon=True).start()


# ---- crypto tool and archive tool ----
def pse_fields(path):
    fields = {}
    with open(path) as f:
        for line in f:
            if ":" in line:
                k, v = line.split(":", 1)
                fields[k.strip()] = v.strip()
    return fields


def sapgenpse():
    a = args()
    secudir = os.environ.get("SECUDIR", ".")
    cred = os.path.join(secudir, "cred_v2")
    if a[0] == "seclogin":
        o = dict(zip(a[1::2], a[2::2]))
        if not os.path.exists(o.get("-p", "")):
            fail("seclogin: PSE %s not found" % o.get("-p"), 4)
        with open(cred, "a") as f:
            f.write("%s\t%s\n" % (o.get("-O", ""), o["-p"]))
        print("running seclogin with USER=\"%s\"\nadded SSO-credentials for PSE \"%s\"" % (o.get("-O", ""), o["-p"]))
    elif a[0] == "get_my_name":
        try:
            with open(cred) as f:
                pse = f.readline().rstrip("\n").split("\t")[1]
        except (OSError, IndexError):
            fail("get_my_name: no SSO credentials in SECUDIR %s" % secudir, 4)
        p = pse_fields(pse)
        after = time.strptime(p["NotAfter"], "%Y%m%d%H%M%S")
        if "validity" in a:
            print("NotAfter : %s (%sZ)" % (time.strftime("%a %b %d %H:%M:%S %Y", after), p["NotAfter"][2:]))
        else:
            print("\n MY Certificate:\n  Subject : %s\n  Issuer  : %s\n\n Root Certificate:\n  Subject : %s\n"
                  % (p["Subject"], p["Issuer"], p["Issuer"]))
    else:
        fail("sapgenpse: unknown command %s" % a[0])


def sapcar():
    a = args()
    o = dict(zip(a[0::2], a[1::2]))
    archive = o.get("-xvf", "")
    target = o.get("-R", ".")
    try:
        with zipfile.ZipFile(archive) as z:
            for n in z.namelist():
                print("x %s" % n)
            z.extractall(target)
    except (OSError, zipfile.BadZipFile) as e:
        fail("SAPCAR: %s" % e, 2)
    print("SAPCAR: %d file(s) extracted" % len(z.namelist()))


# ---- other commands ----
def setx():
    a = args()
    machine = "/m" in [x.lower() for x in a]
    reg_set("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment" if machine
            else "HKEY_CURRENT_USER\\Environment", a[0], "REG_SZ", a[1])
    print("SUCCESS: Specified value was saved.")


def icacls():
    a = args()
    grants = load("acl.json", {})
    grants.setdefault(a[0], []).append(a[2] if len(a) > 2 else "")
    save("acl.json", grants)
    print("processed file: %s\nSuccessfully processed 1 files; Failed processing 0 files" % a[0])


def wmic():
    a = args()
    if a[0].lower() == "product":
        print("Name")
        prefix = "HKEY_LOCAL_MACHINE\\SOFTWARE\\MICROSOFT\\WINDOWS\\CURRENTVERSION\\UNINSTALL\\"
        for key, entry in load("registry.json", {}).items():
            if key.startswith(prefix) and "DisplayName" in entry["values"]:
                print(entry["values"]["DisplayName"][1])
    elif a[0].lower() == "datafile":
        m = re.search(r"name='([^']*)'", " ".join(a))
        # a Windows path of this file system: backslashes are separators
        path = m.group(1).replace("\\\\", "/").replace("\\", "/") if m else ""
        try:
            with open(path) as f:
                version = [x.split("=", 1)[1].strip() for x in f if x.startswith("FileVersion=")][0]
        except (OSError, IndexError):
            fail("No Instance(s) Available.")
        print("\n\nVersion=%s\n\n" % version)
    else:
        fail("Invalid alias verb.")


def run_line(line, log=None):
    """cmd.exe: commands joined by &, start runs in the background, exit ends"""
    out = open(log, "a") if log else None
    for part in [p.strip() for p in line.split("&")]:
        if not part or part.lower() == "exit" or part.startswith(">") or part == "2>":
            continue
        part = re.sub(r"\s*2>$", "", part)
        background = part.lower().startswith("start ")
        words = part[6:] if background else part
        program, rest = (words.split(" ", 1) + [""])[:2]
        command = [os.path.join(STUBS, program) if os.path.exists(os.path.join(STUBS, program)) else program] + (rest.split(" ") if rest else [])
        if background:
            subprocess.Popen(command, stdin=subprocess.DEVNULL, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL, start_new_session=True)
        else:
            code = subprocess.call(command, stdout=out or None, stderr=subprocess.STDOUT if out else None)
            if out and code:
                out.write("Exit value is:%d\n" % code)
    if out:
        out.close()


def cmd():
    line = " ".join(sys.argv[1:])
    run_line(re.sub(r"^/[cC]\s+", "", line))


def wscript():
    """runs the elevated command of the tmp.vbs that CMDCommands writes, its output appended to the log it names"""
    script = args()[0]
    with open(script) as f:
        text = f.read()
    m = re.search(r'ShellExecute\s+"([^"]*?)\s*"\s*,\s*"\s*(?:>>\s*(\S+))?', text)
    if not m:
        fail("wscript: no ShellExecute in %s" % script)
    # ShellExecute returns at once; the command file runs on in its own process
    if os.fork():
        return
    os.setsid()
    null = os.open(os.devnull, os.O_RDWR)
    for fd in (0, 1, 2):
        os.dup2(null, fd)
    with open(m.group(1)) as f:
        for line in f:
            if line.strip():
                run_line(line.strip(), m.group(2))


def javaw():
    """java without a console: the jar named is this project's B1Tools.jar, started as stubs/run.sh starts it; this process becomes that JVM"""
    a = args()
    rest = a[2:] if a and a[0] == "-jar" else a
    os.execve(os.path.join(STUBS, "run.sh"), [os.path.join(STUBS, "run.sh")] + rest, dict(os.environ, B1_HOME=home()))


def record(name, entry):
    events = load(name, [])
    events.append(entry)
    save(name, events)


def rundll32():
    if "LockWorkStation" in " ".join(sys.argv[1:]):
        record("locks.json", time.strftime("%Y-%m-%d %H:%M:%S"))
        print("workstation locked")
    else:
        fail("rundll32: unknown entry %s" % " ".join(sys.argv[1:]))


def gtaustart():
    a = args()
    if not a:
        fail("GTAUSTART: no phone code")
    record("gtaustart.json", {"code": a[0], "time": time.strftime("%Y-%m-%d %H:%M:%S")})
    print("GoToAssist session started with code %s" % a[0])


def powershell():
    a = args()
    script = a[a.index("-File") + 1] if "-File" in a else ""
    with open(script) as f:
        text = f.read()
    record("powershell.json", {"script": script, "text": text})
    print("script %s run" % script)
