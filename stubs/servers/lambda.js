// Stand-in for AWS Lambda's invoke API (127.0.0.1:9100): runs the app's three functions on the local Firebase (REST) and Parse servers.
const http = require('http');

const PORT = +(process.env.LAMBDA_PORT || 9100);
const FIREBASE = process.env.FIREBASE_URL || 'http://127.0.0.1:5000';
const PARSE = process.env.PARSE_URL || 'http://127.0.0.1:1337/parse';
const PARSE_APP_ID = process.env.PARSE_APP_ID || 'alnolio';
const PARSE_MASTER_KEY = process.env.PARSE_MASTER_KEY || 'alnolioMasterKey';

// ---- Firebase REST (no POST, query strings ignored; bodies are always JSON.stringify'd) ----
async function fb(method, path, value) {
  const init = { method, headers: { 'Content-Type': 'application/json' } };
  if (value !== undefined) init.body = JSON.stringify(value);
  const res = await fetch(`${FIREBASE}/${path}.json`, init);
  const text = await res.text();
  if (!res.ok) throw new Error(`firebase ${method} ${path}: ${res.status} ${text}`);
  return text ? JSON.parse(text) : null;
}

// all Recent rows as [key, row] pairs
async function recents() {
  const all = (await fb('GET', 'Recent')) || {};
  return Object.entries(all).filter(([, r]) => r && typeof r === 'object');
}

// time-ordered key like a Firebase push id: '-' + base-36 ms timestamp + random suffix
let lastTime = 0;
function newKey() {
  const t = Math.max(Date.now(), lastTime + 1);
  lastTime = t;
  let rnd = '';
  for (let i = 0; i < 10; i++) rnd += Math.floor(Math.random() * 36).toString(36);
  return '-' + t.toString(36).padStart(9, '0') + rnd;
}

const validKey = (k) => typeof k === 'string' && k !== '' && !/[.#$\[\]\/]/.test(k);

// ---- Parse REST (master key): fullname, else username, else '' ----
async function userName(objectId) {
  if (!objectId) return '';
  const res = await fetch(`${PARSE}/users/${encodeURIComponent(objectId)}`, {
    headers: { 'X-Parse-Application-Id': PARSE_APP_ID, 'X-Parse-Master-Key': PARSE_MASTER_KEY },
  });
  if (!res.ok) return '';
  const u = await res.json();
  return u.fullname || u.username || '';
}

// ---- the functions ----
const functions = {
  async createRecentConversation(b) {
    const { userId, recentId } = b;
    if (!userId || !recentId) return { status: 400, body: { error: 'userId and recentId are required' } };
    const existing = (await recents()).find(([, r]) => r.userId === userId && r.groupId === recentId);
    if (existing) return { status: 200, body: { ok: true, created: false, key: existing[0] } };
    const key = newKey();
    await fb('PUT', `Recent/${key}`, {
      userId,
      profileId: b.profileId,
      groupId: recentId,
      members: b.members,
      date: b.date,
      type: b.type,
      lastMessage: b.lastMessage,
      counter: 0,
      lastUser: b.lastUser,
      description: await userName(b.profileId),
    });
    return { status: 200, body: { ok: true, created: true, key } };
  },

  async sendMessageV2(b) {
    const { userId, lastUser, recentId } = b;
    if (!recentId) return { status: 400, body: { error: 'recentId is required' } };
    let updated = 0;
    for (const [key, r] of await recents()) {
      if (r.groupId !== recentId) continue;
      if (r.userId === userId) {
        await fb('PATCH', `Recent/${key}`, {
          lastMessage: b.lastMessage, date: b.date, lastUser, counter: (Number(r.counter) || 0) + 1,
        });
        updated++;
      } else if (r.userId === lastUser) {
        await fb('PATCH', `Recent/${key}`, { lastMessage: b.lastMessage, date: b.date });
        updated++;
      }
    }
    console.log(`push (not delivered here) to ${userId}: ${(b.notification || '') + (b.lastMessage || '')}`);
    return { status: 200, body: { ok: true, updated } };
  },

  async clearRecentConversation(b) {
    const { groupId, userId, recentId } = b;
    let keys = [];
    if (validKey(recentId) && (await fb('GET', `Recent/${recentId}`)) !== null) keys = [recentId];
    else if (userId && groupId) {
      keys = (await recents()).filter(([, r]) => r.userId === userId && r.groupId === groupId).map(([k]) => k);
    }
    for (const key of keys) await fb('PATCH', `Recent/${key}`, { counter: 0 });
    return { status: 200, body: { ok: true, updated: keys.length } };
  },
};

// ---- HTTP: one request at a time (promise chain) ----
let queue = Promise.resolve();

function reply(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body));
}

async function handle(req, raw) {
  const path = new URL(req.url, 'http://x').pathname;
  if (req.method === 'GET' && path === '/') return { status: 200, body: { ok: true } };
  const m = /^\/2015-03-31\/functions\/([^/]+)\/invocations\/?$/.exec(path);
  const name = m && decodeURIComponent(m[1]);
  if (req.method !== 'POST' || !m || !Object.prototype.hasOwnProperty.call(functions, name)) {
    return { status: 404, body: { error: `no such function: ${req.method} ${path}` } };
  }
  let body;
  try {
    body = raw.trim() === '' ? {} : JSON.parse(raw);
  } catch (e) {
    return { status: 400, body: { error: 'body is not valid JSON' } };
  }
  if (!body || typeof body !== 'object' || Array.isArray(body)) {
    return { status: 400, body: { error: 'body must be a JSON object' } };
  }
  console.log(`${name} ${raw}`);
  return functions[name](body);
}

const server = http.createServer((req, res) => {
  let raw = '';
  req.setEncoding('utf8');
  req.on('data', (c) => (raw += c));
  req.on('end', () => {
    queue = queue
      .then(() => handle(req, raw))
      .then((r) => reply(res, r.status, r.body))
      .catch((e) => {
        console.error(e);
        reply(res, 502, { error: String(e.message || e) });
      });
  });
});

process.on('uncaughtException', (e) => console.error('uncaught', e));
process.on('SIGTERM', () => process.exit(0));
process.on('SIGINT', () => process.exit(0));
server.listen(PORT, '127.0.0.1', () => console.log(`lambda stand-in listening on 127.0.0.1:${PORT}`));
