/*
 * 系统管理各页面共用的脚本（纯JavaScript，不用UI库）：
 * table[data-list]：把列表action的回答显示为表格：分页列表（data、pos、total_count）带上一页、下一页（start、count），
 *   树（子节点在data中）的子节点缩进在父节点之下，ajax回答（ok、msg、data）取其data。th[data-key]为列，
 *   th[data-link]显示为链接，th[data-check]为勾选列（行的checked为1，或在table[data-checked]回答的id列表中）。
 *   table[data-from][data-param]：点击data-from表格的一行时，以该行的id为参数重新读取。
 * select[data-list]：以列表或树的回答为选项。
 * 点击行：把行的值按data-key或name填入data-from为该表格的表单项，行中没有的值恢复为默认值。
 * form[method=post]：用fetch和FormData提交到所按按钮的formaction或表单的action，在#msg显示回答的msg，再重新读取表格；
 *   input[data-checked]提交该表格勾选的id（连同上级），create.do不提交id和空值。form[data-filter]：按其条件重新读取该表格。
 */
(function() {
	var PAGE_SIZE = 20;
	var lists = [];

	function each(list, fn) {
		Array.prototype.forEach.call(list, fn);
	}

	function show(text, ok) {
		var msg = document.getElementById('msg');
		msg.textContent = text;
		msg.style.color = ok ? 'green' : 'red';
	}

	function withQuery(url, params) {
		var query = new URLSearchParams(params).toString();
		return query ? url + (url.indexOf('?') < 0 ? '?' : '&') + query : url;
	}

	function getJson(url, fn) {
		fetch(url, { credentials: 'same-origin' }).then(function(r) {
			return r.json();
		}).then(fn, function() {
			show('读取失败：' + url, false);
		});
	}

	// 列表、分页列表、树和ajax回答一律展开为行，depth为树中的层次
	function rows(answer) {
		var items = [];
		if (answer.ok === false) {
			show(answer.msg, false);
		}
		(function walk(nodes, depth) {
			each(nodes || [], function(node) {
				items.push({ row: node, depth: depth });
				if (Array.isArray(node.data)) {
					walk(node.data, depth + 1);
				}
			});
		})(Array.isArray(answer) ? answer : ('total_count' in answer || 'ok' in answer) ? answer.data : [answer], 0);
		return items;
	}

	function load(el) {
		if (el.tagName == 'SELECT') {
			getJson(el.dataset.list, function(answer) {
				fillOptions(el, rows(answer));
			});
			return;
		}
		var params = Object.assign({}, el.params);
		var filter = document.querySelector('form[data-filter="' + el.id + '"]');
		if (filter) {
			new FormData(filter).forEach(function(v, k) {
				params[k] = v;
			});
		}
		params.start = el.start;
		params.count = PAGE_SIZE;
		getJson(withQuery(el.dataset.list, params), function(answer) {
			if (el.dataset.checked) {
				getJson(withQuery(el.dataset.checked, el.params), function(ids) {
					fillTable(el, answer, ids);
				});
			} else {
				fillTable(el, answer, []);
			}
		});
	}

	// 树的根节点（id为0）只是容器，不作选项
	function fillOptions(select, items) {
		var value = select.value;
		each(select.querySelectorAll('option[data-row]'), function(option) {
			option.remove();
		});
		items.forEach(function(item) {
			if (item.row.id != '0') {
				var option = new Option('\u3000'.repeat(item.depth) + item.row.value, item.row.id);
				option.setAttribute('data-row', '');
				select.add(option);
			}
		});
		if (value) {
			select.value = value;
		}
	}

	function fillTable(table, answer, checkedIds) {
		var body = table.tBodies[0];
		body.innerHTML = '';
		table.items = rows(answer);
		table.items.forEach(function(item, i) {
			var tr = body.insertRow();
			each(table.tHead.rows[0].cells, function(th) {
				var td = tr.insertCell(), v = item.row[th.dataset.key];
				if (th.hasAttribute('data-check')) {
					item.box = td.appendChild(document.createElement('input'));
					item.box.type = 'checkbox';
					item.box.checked = item.row.checked == 1 || checkedIds.indexOf(String(item.row.id)) >= 0;
					// 勾选或取消一个节点，其下级随之
					item.box.onchange = function() {
						for (var j = i + 1; j < table.items.length && table.items[j].depth > item.depth; j++) {
							table.items[j].box.checked = item.box.checked;
						}
					};
				} else if (th.dataset.link) {
					var a = td.appendChild(document.createElement('a'));
					a.href = th.dataset.link + encodeURIComponent(v);
					a.textContent = th.textContent;
				} else {
					td.textContent = v == null ? '' : v;
					if (th.dataset.key == 'value') {
						td.style.paddingLeft = item.depth * 1.5 + 'em';
					}
				}
			});
			tr.onclick = function() {
				select(table, item.row, tr);
			};
		});
		if ('total_count' in answer) {
			pager(table, answer);
		}
	}

	function pager(table, answer) {
		if (!table.pager) {
			table.pager = document.createElement('p');
			table.pager.innerHTML = '<button type="button">上一页</button> <span></span> <button type="button">下一页</button>';
			table.parentNode.insertBefore(table.pager, table.nextSibling);
			table.pager.children[0].onclick = function() {
				table.start = Math.max(0, table.start - PAGE_SIZE);
				load(table);
			};
			table.pager.children[2].onclick = function() {
				table.start += PAGE_SIZE;
				load(table);
			};
		}
		table.pager.children[1].textContent = '共' + answer.total_count + '条，第' + (answer.pos / PAGE_SIZE + 1) + '页';
		table.pager.children[0].disabled = answer.pos == 0;
		table.pager.children[2].disabled = answer.pos + answer.data.length >= answer.total_count;
	}

	function select(table, row, tr) {
		each(table.tBodies[0].rows, function(r) {
			r.style.background = r == tr ? '#dde8ff' : '';
		});
		each(document.forms, function(form) {
			each(form.elements, function(field) {
				var key = field.dataset.key || field.name;
				if (key && (field.dataset.from || form.dataset.from) == table.id && field.type != 'file') {
					var v = key in row ? row[key] : field.defaultValue;
					field.value = v == null ? '' : v;
				}
			});
		});
		lists.forEach(function(el) {
			if (el.dataset.from == table.id) {
				el.params = {};
				el.params[el.dataset.param] = row.id;
				el.start = 0;
				load(el);
			}
		});
	}

	// 勾选的行连同其上级的id，只取数字id（树的根节点不是资源）
	function checkedIds(table) {
		var ids = [];
		(table.items || []).forEach(function(item, i) {
			if (!item.box.checked) {
				return;
			}
			for (var j = i, depth = item.depth + 1; j >= 0; j--) {
				var id = String(table.items[j].row.id);
				if (table.items[j].depth < depth) {
					depth = table.items[j].depth;
					if (/^\d+$/.test(id) && ids.indexOf(id) < 0) {
						ids.push(id);
					}
				}
			}
		});
		return ids.join(',');
	}

	document.addEventListener('submit', function(e) {
		var form = e.target;
		if (form.dataset.filter) {
			e.preventDefault();
			var table = document.getElementById(form.dataset.filter);
			table.start = 0;
			load(table);
			return;
		}
		if (form.method != 'post') {
			return;
		}
		e.preventDefault();
		var url = (e.submitter && e.submitter.getAttribute('formaction')) || form.getAttribute('action');
		if (/\/delete\.do$/.test(url) && !confirm('确定删除？')) {
			return;
		}
		each(form.querySelectorAll('[data-checked]'), function(field) {
			field.value = checkedIds(document.getElementById(field.dataset.checked));
		});
		var data = new FormData(form);
		if (/\/create\.do$/.test(url)) {
			Array.from(data.keys()).forEach(function(k) {
				if (k == 'id' || data.get(k) === '') {
					data.delete(k);
				}
			});
		}
		fetch(url, {
			method: 'POST',
			credentials: 'same-origin',
			body: form.enctype == 'multipart/form-data' ? data : new URLSearchParams(data)
		}).then(function(r) {
			return r.json();
		}).then(function(answer) {
			show(answer.msg, answer.ok);
			lists.forEach(load);
		}, function() {
			show('操作失败', false);
		});
	});

	document.addEventListener('DOMContentLoaded', function() {
		each(document.querySelectorAll('[data-list]'), function(el) {
			el.params = {};
			el.start = 0;
			lists.push(el);
			load(el);
		});
	});
})();
