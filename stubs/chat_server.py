"""Stand-in for the Sytavo chat server, which can't be had here: issues tokens for the room key it
is started with, checks them, stores and lists messages. Args: PORT ROOM_KEY; prints its port."""
import json, sys, time, uuid
from http.server import BaseHTTPRequestHandler, HTTPServer

tokens, messages = {}, []


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, **body):
        self.send_response(status)
        self.end_headers()
        self.wfile.write(json.dumps(body).encode())

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers["Content-Length"] or 0)) or "{}")
        identity = tokens.get(self.headers["X-Sytavo-Token"])
        if self.path == "/api/auth":
            identity = body.get("identity", "").strip()
            if body.get("roomKey") != sys.argv[2]:
                return self.answer(403, error="invalid_room_key")
            if not identity:
                return self.answer(400, error="identity_required")
            tokens[token := uuid.uuid4().hex] = identity
            return self.answer(200, token=token, identity=identity)
        if self.path != "/api/messages":
            return self.send_error(404)
        if not identity:
            return self.answer(401, error="invalid_token")
        if self.command == "GET":
            return self.answer(200, messages=messages)
        if not body.get("text", "").strip():
            return self.answer(400, error="text_required")
        messages.append(dict(id=str(len(messages)), author=identity, name=identity, text=body["text"],
                             createdAt=time.strftime("%H:%M")))
        self.answer(201)

    do_GET = do_POST


server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
print(server.server_port, flush=True)
server.serve_forever()
