"""Stand-in for the Sytavo chat server, which can't be had here: issues tokens for the room key
it is started with, checks them, and stores and lists messages. Prints the port it listens on.
Usage: python3 stubs/chat_server.py PORT ROOM_KEY (port 0 takes a free one)"""
import json, sys, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

tokens, messages = {}, []


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        self.send_response(status)
        self.end_headers()
        self.wfile.write(json.dumps(body).encode())

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers["Content-Length"] or 0)) or "{}")
        identity = tokens.get(self.headers["X-Sytavo-Token"])
        text = body.get("text", "").strip()
        if self.command + self.path == "POST/api/auth":
            identity = body.get("identity", "").strip()
            if body.get("roomKey") != sys.argv[2]:
                self.answer(403, {"error": "invalid_room_key"})
            elif not identity:
                self.answer(400, {"error": "identity_required"})
            else:
                tokens[token := uuid.uuid4().hex] = identity
                self.answer(200, {"token": token, "identity": identity})
        elif self.path != "/api/messages":
            self.send_error(404)
        elif not identity:
            self.answer(401, {"error": "invalid_token"})
        elif self.command == "GET":
            self.answer(200, {"messages": messages})
        elif not text:
            self.answer(400, {"error": "text_required"})
        else:
            messages.append({"id": str(len(messages)), "author": identity, "name": identity,
                             "text": text, "createdAt": time.strftime("%H:%M")})
            self.answer(201, {})

    do_GET = do_POST


server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
print(server.server_port, flush=True)
server.serve_forever()
