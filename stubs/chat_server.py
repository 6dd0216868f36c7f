"""Stand-in for the Sytavo chat server: tokens for one room key, messages kept in memory."""
import json, sys, time, uuid
from http.server import BaseHTTPRequestHandler, HTTPServer

tokens, messages = {}, []


class Handler(BaseHTTPRequestHandler):
  def reply(self, status, **body):
    self.send_response(status)
    self.end_headers()
    self.wfile.write(json.dumps(body).encode())

  def do_POST(self):
    body = json.loads(self.rfile.read(int(self.headers["Content-Length"] or 0)) or "{}")
    name = tokens.get(self.headers["X-Sytavo-Token"])
    if self.path == "/api/auth":
      name = body.get("identity", "").strip()
      if not name or body.get("roomKey") != sys.argv[2]:
        self.reply(403, error="invalid_room_key" if name else "identity_required")
      else:
        tokens[token := uuid.uuid4().hex] = name
        self.reply(200, token=token, identity=name)
    elif self.path != "/api/messages":
      self.send_error(404)
    elif not name:
      self.reply(401, error="invalid_token")
    elif self.command == "GET":
      self.reply(200, messages=messages)
    elif not body.get("text", "").strip():
      self.reply(400, error="text_required")
    else:
      messages.append(dict(id=str(len(messages)), author=name, name=name, text=body["text"], createdAt=time.strftime("%H:%M")))
      self.reply(201)

  do_GET = do_POST


server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
print(server.server_port, flush=True)
server.serve_forever()
