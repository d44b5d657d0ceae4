// Stand-in for the app's Apps Script project behind the Apps Script Execution API (the real
// script and Google's server can't be had here). It answers POST /v1/scripts/{scriptId}:run for
// one script id, on the forms and responses of one JSON file: read on each call, written back
// when a form is created or edited.
// Usage: node script-server.js <port> <script id> <data file>
'use strict';
const http = require('http');
const fs = require('fs');
const crypto = require('crypto');
const zlib = require('zlib');

const [port, scriptId, dataFile] = process.argv.slice(2);

function load() {
  const data = JSON.parse(fs.readFileSync(dataFile, 'utf8'));
  data.forms = data.forms || [];
  return data;
}

function save(data) {
  fs.writeFileSync(dataFile, JSON.stringify(data, null, 2) + '\n');
}

// The forms are kept oldest first; each URL is this server's own, from the Host it was called on.
function summary(form, host) {
  const base = `http://${host}/forms/d/${form.id}/`;
  return {
    id: form.id,
    name: form.name,
    description: form.description,
    editURL: base + 'edit',
    publishURL: base + 'viewform',
    responseSummary: base + 'viewanalytics',
    responseCount: (form.responses || []).length,
  };
}

function findForm(data, editURL) {
  const match = /\/forms\/d\/([^/]+)\/edit$/.exec(String(editURL));
  const form = match && data.forms.find((f) => f.id === match[1]);
  if (!form) throw new Error(`No form with the edit URL ${editURL}`);
  return form;
}

// Items as the builder sends them; an option list may come as JSON text ("[]").
function readItems(itemsJson) {
  const options = (value) => (typeof value === 'string' ? JSON.parse(value) : value || []);
  try {
    return JSON.parse(itemsJson).map((item) => {
      if (!Number.isInteger(item.itemType) || item.itemType < 0 || item.itemType > 8) {
        throw new Error('Unknown item type ' + item.itemType);
      }
      return {
        itemTitle: String(item.itemTitle),
        itemType: item.itemType,
        itemDescription: item.itemDescription || '',
        itemOption1: options(item.itemOption1),
        itemOption2: options(item.itemOption2),
        isRequired: item.isRequired === true,
      };
    });
  } catch (e) {
    throw new Error('The items are not a JSON list of items: ' + e.message);
  }
}

const functions = {
  getFormsFromServer(data, host, count) {
    if (!Number.isInteger(count)) throw new Error('The count is not a number');
    const newest = data.forms.slice().reverse();
    return (count === -1 ? newest : newest.slice(0, count)).map((f) => summary(f, host));
  },
  createForm(data, host, title, description, itemsJson, collectEmail, limitOneResponse, editURL, isEdit) {
    if (typeof title !== 'string' || typeof description !== 'string') {
      throw new Error('The title and description must be text');
    }
    const items = readItems(itemsJson);
    let form;
    if (isEdit === true) {
      form = findForm(data, editURL);
    } else {
      form = { id: crypto.randomBytes(12).toString('hex'), responses: [] };
      data.forms.push(form);
    }
    Object.assign(form, {
      name: title,
      description,
      items,
      collectEmail: collectEmail === true,
      limitOneResponse: limitOneResponse === true,
    });
    save(data);
    return summary(form, host);
  },
  editForms(data, host, editURL) {
    return findForm(data, editURL).items || [];
  },
  getFormResponses(data, host, editURL) {
    const responses = findForm(data, editURL).responses || [];
    return [
      responses.map((r) => ({ submitTime: r.submitTime, email: r.email || '' })).reverse(),
      responses.map((r) => r.answers),
    ];
  },
  pullResponses(data, host) {
    return data.forms.map((f) => {
      const form = summary(f, host);
      return { id: form.id, responseCount: form.responseCount, URL: form.responseSummary };
    });
  },
};

function reply(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json; charset=UTF-8' });
  res.end(JSON.stringify(body));
}

// Whatever the function throws comes back as a script error, as the Execution API reports it.
function run(req, call) {
  try {
    if (!Object.prototype.hasOwnProperty.call(functions, call.function)) {
      throw new Error(`Script function not found: ${call.function}`);
    }
    const result = functions[call.function](load(), req.headers.host, ...(call.parameters || []));
    return {
      done: true,
      response: {
        '@type': 'type.googleapis.com/google.apps.script.v1.ExecutionResponse',
        result: JSON.stringify(result),
      },
    };
  } catch (e) {
    return {
      done: true,
      error: {
        code: 3,
        message: 'ScriptError',
        details: [{
          '@type': 'type.googleapis.com/google.apps.script.v1.ExecutionError',
          errorMessage: String(e.message),
          errorType: 'ScriptError',
          scriptStackTraceElements: [{ function: String(call.function), lineNumber: 1 }],
        }],
      },
    };
  }
}

http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (chunk) => chunks.push(chunk));
  req.on('end', () => {
    const match = /^\/v1\/scripts\/([^/]+):run$/.exec(decodeURIComponent(req.url.split('?')[0]));
    if (req.method !== 'POST' || !match || match[1] !== scriptId) {
      reply(res, 404, { error: { code: 404, message: 'Requested entity was not found.', status: 'NOT_FOUND' } });
    } else if (!/^Bearer \S+/.test(req.headers.authorization || '')) {
      reply(res, 401, {
        error: { code: 401, message: 'Request is missing required authentication credential.', status: 'UNAUTHENTICATED' },
      });
    } else {
      let call;
      try {
        // The Google client sends its requests gzipped.
        const body = Buffer.concat(chunks);
        call = JSON.parse(req.headers['content-encoding'] === 'gzip' ? zlib.gunzipSync(body) : body);
      } catch (e) {
        reply(res, 400, { error: { code: 400, message: 'Invalid JSON payload received.', status: 'INVALID_ARGUMENT' } });
        return;
      }
      reply(res, 200, run(req, call));
    }
  });
}).listen(Number(port), '127.0.0.1', () => console.log(`script server on 127.0.0.1:${port} for ${scriptId}`));
