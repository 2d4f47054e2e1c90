# Stand-in for the manager's web service, started by stubs/cmd.exe: answers any GET on loopback with
# the one line "true". Arguments: PORT [CERT KEY]; with a certificate and key it serves https.
import http.server, ssl, sys

class Status(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.end_headers()
        self.wfile.write(b"true\n")

server = http.server.ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Status)
if len(sys.argv) > 3:
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(sys.argv[2], sys.argv[3])
    server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()
