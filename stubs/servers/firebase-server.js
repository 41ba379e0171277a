// Local Firebase Realtime Database for the app's tests: firebase-server 1.1.0 (WebSocket + REST) on 127.0.0.1:5000.
const FirebaseServer = require('firebase-server');
const port = +(process.env.PORT || 5000);
// the server name is the host the client reconnects to, so it must be 127.0.0.1:PORT
new FirebaseServer({ port, rest: true, address: '127.0.0.1' }, `127.0.0.1:${port}`);
console.log('firebase-server listening', port);
// s.close() hangs while WS clients are connected: just exit
process.on('SIGTERM', () => process.exit(0));
process.on('SIGINT', () => process.exit(0));
