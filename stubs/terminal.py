#!/usr/bin/env python3
"""Stand-in terminal: the data terminals (Unitech PT600/PT630, Densei, Opticon) are devices these
machines lack, so this plays one on the far end of a socat pseudo-terminal pair, as
/work/shared/terminal-protocol.md sets out:

    socat pty,raw,echo=0,link=/tmp/ttyPC pty,raw,echo=0,link=/tmp/ttyTERM &
    python3 stubs/terminal.py send FILE      # sends FILE's lines with checksum (section 1)
    python3 stubs/terminal.py receive FILE   # takes lines (section 1) and writes them to FILE
    python3 stubs/terminal.py serve DIR      # answers MultiConnection (section 3) for address A

--port names the terminal's end (default /tmp/ttyTERM); --bad-checksum makes `send` send a wrong
checksum.
"""
import argparse
import os
import select
import sys
import time

STX, ETX = 0x02, 0x03


def log(text):
    print(text, flush=True)


def read_byte(fd, timeout):
    """One byte, or None when none came within timeout seconds (None: wait as long as it takes)."""
    if not select.select([fd], [], [], timeout)[0]:
        return None
    return os.read(fd, 1)[0]


def send(fd, path, bad):
    with open(path, "rb") as f:
        lines = f.read().splitlines()
    total = 0
    for line in lines:
        os.write(fd, line + b"\r\n")
        total += sum(line)
    os.write(fd, bytes([STX]) + str(total + (1 if bad else 0)).encode() + bytes([STX]))
    log("sent %d lines, checksum %d" % (len(lines), total))


def receive(fd, path):
    lines, line, total, digits = [], bytearray(), 0, None
    timeout = None  # the first byte may take as long as the user needs
    while True:
        c = read_byte(fd, timeout)
        timeout = 2.0
        if c is None:
            break
        if c == STX:
            if digits is not None:
                break
            digits = bytearray()
        elif digits is not None:
            digits.append(c)
        elif c not in (0x0D, 0x0A):
            line.append(c)
            total += c
        elif c == 0x0A:
            lines.append(bytes(line))
            line = bytearray()
    with open(path, "wb") as f:
        f.write(b"".join(l + b"\n" for l in lines))
    if digits is None:
        log("received %d lines, no checksum (a program file)" % len(lines))
    elif digits.decode(errors="replace") == str(total):
        log("received %d lines, checksum OK (%d)" % (len(lines), total))
    else:
        log("received %d lines, checksum ERROR (received %s, calculated %d)"
            % (len(lines), digits.decode(errors="replace"), total))


def frame(addr, status, payload):
    body = addr + status + payload
    return ("\x02%s\x03%02X\r\n" % (body, sum(body.encode("latin-1")) % 256)).encode("latin-1")


def serve(fd, folder):
    os.makedirs(folder, exist_ok=True)
    upload = None  # [name, size, data] of the file being written
    buf = bytearray()
    while True:
        c = read_byte(fd, None)
        buf.append(c)
        if c != 0x0A:
            continue
        text, buf = buf.decode("latin-1").rstrip("\r\n"), bytearray()
        start, end = text.find("\x02"), text.rfind("\x03")
        if start < 0 or end < start + 3 or text[start + 1] != "A":
            continue  # not a frame, or one for another address: a terminal stays silent
        body = text[start + 1:end]
        cmd, payload = body[1], body[2:]
        if text[end + 1:] != "%02X" % (sum(body.encode("latin-1")) % 256):
            os.write(fd, frame("A", "1", ""))
            continue
        status, answer = "0", ""
        if cmd == "V":
            answer = "PT600 V1.0"
        elif cmd == "D":
            answer = ";".join("%s %d" % (n, os.path.getsize(os.path.join(folder, n)))
                              for n in sorted(os.listdir(folder)))
        elif cmd == "F":
            answer = ""
        elif cmd == "R":
            answer = str(max(0, 131072 - sum(os.path.getsize(os.path.join(folder, n))
                                             for n in os.listdir(folder))))
        elif cmd == "S":
            answer = "262144"
        elif cmd == "W":
            name, size = payload.rsplit(",", 1)
            upload = [os.path.basename(name), int(size), bytearray()]
        elif cmd == "B" and upload:
            try:
                upload[2] += bytes.fromhex(payload)
            except ValueError:
                status = "1"
        elif cmd == "E" and upload:
            if len(upload[2]) == upload[1]:
                with open(os.path.join(folder, upload[0]), "wb") as f:
                    f.write(upload[2])
                log("stored %s (%d bytes)" % (upload[0], upload[1]))
            else:
                status = "1"
            upload = None
        elif cmd == "X":
            status = "0" if os.path.isfile(os.path.join(folder, os.path.basename(payload))) else "7"
            log("run %s: status %s" % (payload, status))
        else:
            status = "9"
        os.write(fd, frame("A", status, answer))


def main():
    p = argparse.ArgumentParser(description="stand-in data terminal on a socat pty")
    p.add_argument("--port", default="/tmp/ttyTERM")
    p.add_argument("--bad-checksum", action="store_true")
    p.add_argument("mode", choices=("send", "receive", "serve"))
    p.add_argument("path")
    a = p.parse_args()
    fd = os.open(a.port, os.O_RDWR | os.O_NOCTTY)
    log("terminal on %s: %s %s" % (a.port, a.mode, a.path))
    try:
        if a.mode == "send":
            send(fd, a.path, a.bad_checksum)
            time.sleep(0.5)  # let socat take the last bytes before the end closes
        elif a.mode == "receive":
            receive(fd, a.path)
        else:
            serve(fd, a.path)
    except KeyboardInterrupt:
        pass
    finally:
        os.close(fd)


if __name__ == "__main__":
    sys.exit(main())
