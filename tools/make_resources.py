#!/usr/bin/env python3
"""Writes the game's binary resources into src/main/resources: the maths tables, the menu files
(/menu01.bin .. /menu03.bin, laid out as GameScreen reads them), placeholder art (indexed PNGs,
.spr sprites and .anim animations) and placeholder sounds.

Run from the project root:  python3 tools/make_resources.py
Text (the /hdr header, the text banks, /moregames, the levels) is plain text kept by hand.
"""
import math
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def le16(v):
    return struct.pack('<H', v & 0xFFFF)


def be16(v):
    return struct.pack('>H', v & 0xFFFF)


def le32(v):
    return struct.pack('<I', v & 0xFFFFFFFF)


def be32(v):
    return struct.pack('>I', v & 0xFFFFFFFF)


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------- tables

def sintab():
    """128 big-endian sines of a quarter turn, 0..65535."""
    return b''.join(be16(min(65535, round(math.sin(i * math.pi / 256) * 65536))) for i in range(128))


def atan():
    """Packed arctangent of 0..1 in 1024ths of a turn: eight runs of 64 entries, each a start
    value and a step added at every set bit of the shared 64-bit mask, then the last 8 entries."""
    unit = 1024 / (2 * math.pi)
    data = bytearray()
    for k in range(8):
        start = round(math.atan(k / 8) * unit)
        step = round((math.atan((k + 1) / 8) - math.atan(k / 8)) * unit / 8)
        data += bytes([start & 255, step & 255])
    data += bytes([0x80] * 8)
    data += bytes(round(math.atan((504 + i) / 511) * unit) & 255 for i in range(8))
    return bytes(data)


# ---------------------------------------------------------------- art

def png(w, h, pixels, palette, transparent=True):
    """An 8-bit indexed PNG; palette index 0 is transparent unless transparent is False."""
    raw = b''.join(b'\0' + bytes(pixels[y * w:(y + 1) * w]) for y in range(h))

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + be32(zlib.crc32(kind + body))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', b''.join(bytes(c) for c in palette))
            + (chunk(b'tRNS', b'\0') if transparent else b'')
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


class Pic:
    def __init__(self, w, h, c=0):
        self.w, self.h = w, h
        self.p = bytearray([c] * (w * h))

    def rect(self, x, y, w, h, c):
        for yy in range(max(0, y), min(self.h, y + h)):
            for xx in range(max(0, x), min(self.w, x + w)):
                self.p[yy * self.w + xx] = c
        return self

    def frame(self, x, y, w, h, c):
        self.rect(x, y, w, 1, c).rect(x, y + h - 1, w, 1, c)
        return self.rect(x, y, 1, h, c).rect(x + w - 1, y, 1, h, c)

    def disc(self, cx, cy, r, c):
        for yy in range(self.h):
            for xx in range(self.w):
                if (xx - cx) ** 2 + (yy - cy) ** 2 <= r * r:
                    self.p[yy * self.w + xx] = c
        return self

    def arrow(self, direction, c):
        """A triangle filling the picture, pointing up, down, left or right."""
        for yy in range(self.h):
            for xx in range(self.w):
                u, v = {'up': (xx, yy), 'down': (xx, self.h - 1 - yy),
                        'left': (yy, xx), 'right': (yy, self.w - 1 - xx)}[direction]
                size = self.w if direction in ('up', 'down') else self.h
                depth = self.h if direction in ('up', 'down') else self.w
                if abs(u - (size - 1) / 2) <= v * size / (2 * depth):
                    self.p[yy * self.w + xx] = c
        return self

    def blit(self, other, x, y):
        for yy in range(other.h):
            self.p[(y + yy) * self.w + x:(y + yy) * self.w + x + other.w] = other.p[yy * other.w:(yy + 1) * other.w]


def spr(frames, palettes):
    """A .spr file: frame count, frame rectangles, palettes, then the PNG of all frames side by side."""
    sheet = Pic(sum(f.w for f in frames), max(f.h for f in frames))
    data = bytes([len(frames)])
    x = 0
    for f in frames:
        sheet.blit(f, x, 0)
        data += be16(x) + be16(0) + be16(f.w) + be16(f.h)
        x += f.w
    colours = len(palettes[0])
    data += bytes([len(palettes), colours]) + b''.join(bytes(c) for pal in palettes for c in pal)
    return data + png(sheet.w, sheet.h, sheet.p, palettes[0])


def anim(seqs):
    """An .anim file: per sequence (loop?, ticks per frame, {direction: [frames]})."""
    data = bytes([0xDD, 0, 0, 1]) + le16(len(seqs)) + b'\0\0' + b'\0\0' * len(seqs) + b'\0\0'
    for loop, ticks, dirs in seqs:
        count = len(next(iter(dirs.values())))
        data += bytes([sum(1 << d for d in dirs), 0, 1 if loop else 0, 0, 0, ticks]) + le16(count)
        for d, frames in sorted(dirs.items()):
            data += bytes([d]) + bytes(frames)
    return data


def animation(name, frames, palettes, seqs):
    write(name + '.spr', spr(frames, palettes))
    write(name + '.anim', anim(seqs))


def still(count):
    """One single-frame sequence per frame, facing front."""
    return [(False, 1, {6: [i]}) for i in range(count)]


# ---------------------------------------------------------------- menus

KEYS = dict(left=0, right=1, up=2, down=3, fire=4, back=5, select=6)
STORE_GO, GO, STORE_BACK, BACK, INC, DEC, ACTION, SET = range(8)
BOUND = 0x40
WRAP = 0x80


def node(flags, x, y, w, h):
    return bytes([flags]) + le16(x) + le16(y) + le16(w) + le16(h)


def box(x, y, w, h, children, element=None, selected=None):
    """A container node, drawing element (or selected while its item is highlighted)."""
    flags = (0x80 if element is not None else 0) | (0x40 if selected is not None else 0)
    data = node(flags, x, y, w, h) + bytes([len(children)])
    if element is not None:
        data += bytes([element])
    if selected is not None:
        data += bytes([selected])
    return data + b''.join(children)


def leaf(x, y, w, h, element, align=2, deco=0):
    """A leaf: align 0 left, 1 right, 2 centre; deco a decoration id GameScreen draws under it."""
    return node(2, x, y, w, h) + bytes([element, deco << 2 | align])


def patch(target, offset, value=0, reg=None, count=1):
    """Writes count bytes at element target's byte 1 + offset: a literal, or a register."""
    if reg is not None:
        return bytes([target, offset, 0x80 | count, reg])
    return bytes([target, offset, count]) + value.to_bytes(count, 'big')


def patches(items):
    return bytes([len(items)]) + b''.join(items)


def cmd(key, kind, operand, value=None, cond=None):
    """A script command answering key; cond = (register, operand used while it is 0)."""
    data = bytes([KEYS[key] << 4 | kind | (0x80 if cond else 0), operand])
    if cond:
        data += bytes(cond)
    if kind >= SET:
        data += bytes([value])
    return data


def script(cmds, handler=255, up=0, down=0, left=0, right=0):
    body = b''.join(cmds)
    header = handler << 24 | (right & 63) << 18 | (left & 63) << 12 | (down & 63) << 6 | (up & 63)
    return le32(header) + bytes([len(body)]) + body


def item(x, y, w, h, sub, own=(), cmds=None, **steps):
    """A reference to sub-layout sub, with its own patches; selectable when cmds is given."""
    data = node(3 | (0x80 if cmds is not None else 0), x, y, w, h) + bytes([sub]) + patches(own)
    if cmds is not None:
        data += script(cmds, **steps)
    return data


class Menu:
    def __init__(self, default_page):
        self.default_page = default_page
        self.sprites, self.elements, self.styles, self.subs = [], [], [], []
        self.pages, self.shown = {}, {}

    def sprite(self, image, palette=''):
        self.sprites.append((image, palette))
        return len(self.sprites) - 1

    def style(self, font, height, offset):
        self.styles.append(bytes([font, height, 0, 0, offset & 255, 0]))

    def element(self, data):
        self.elements.append(bytes(data))
        return len(self.elements) - 1

    def text(self, w, h, text_id, arg=0, style=0, palette=0):
        """Text drawn in the layout node's box; w and h (up to 255) only measure it in grids."""
        return self.element([7, 1, min(w, 255), h, text_id >> 8, text_id & 255, arg, style, palette])

    def wrapped(self, w, h, text_id, arg=0, style=0, palette=0):
        return self.element([8, 1, min(w, 255), h, text_id >> 8, text_id & 255, arg, style, palette, 0, 0, 0, 0])

    def rectangle(self, w, h, fill, border, shadow=None):
        return self.element([5, 1, w, h] + list(fill) + list(border) + list(shadow or (0, 0, 0))
                            + [0x80 if shadow else 0, 0])

    def frame(self, sprite, frame, palette=0):
        return self.element([1, 1, sprite, frame, palette])

    def number(self, digits, style=0, palette=0):
        return self.element([12, 1, digits, 0, style, palette, 0, 0, 0, 0])

    def show(self, element, w=360, h=24, align=2, deco=0, highlight=()):
        """A sub-layout showing one element (made once for each use)."""
        key = (element, w, h, align, deco, tuple(highlight))
        if key not in self.shown:
            self.shown[key] = self.sub(leaf(0, 0, w, h, element, align, deco), highlight)
        return self.shown[key]

    def sub(self, root, highlight=()):
        """A sub-layout: its patches apply only while the item using it is highlighted."""
        self.subs.append(b'\0' + patches(highlight) + root)
        return len(self.subs) - 1

    def page(self, number, root, mode=1, keys=(33, 26), binds=(), vscroll=None):
        data = b'\0\0' + be16(keys[0]) + be16(keys[1]) + b'\0\0' + bytes([mode, 6 * len(binds)])
        for reg, flags, value in binds:
            data += bytes([reg, flags]) + le32(value)
        data += b'\0\0' + b'\0'
        if vscroll:
            height, rows = vscroll
            data += bytes([3 + 2 * len(rows), len(rows) - 1]) + le16(height) + b''.join(le16(r) for r in rows)
        else:
            data += b'\0'
        self.pages[number] = data + root

    def build(self):
        empty = b'\0' * 8 + bytes([1, 0]) + b'\0\0' + b'\0\0' + box(0, 0, 0, 0, [])
        sprites = bytes([len(self.sprites)]) + b''.join(
            image.encode() + b'\0' + palette.encode() + b'\0' + b'\0' for image, palette in self.sprites)
        count = max(self.pages) + 1
        pos = 20 + len(sprites)
        page_table = pos
        pos += 1 + 2 * count
        table, body = bytes([count]), b''
        for n in range(count):
            table += le16(pos + len(body))
            body += self.pages.get(n, empty)
        pos += len(body)
        sub_table = pos
        pos += 2 * len(self.subs)
        subs_index, subs = b'', b''
        for s in self.subs:
            subs_index += le16(pos + len(subs))
            subs += s
        pos += len(subs)
        draw = pos
        offsets, commands = b'', b''
        for e in self.elements:
            offsets += le16(2 * len(self.elements) + len(commands))
            commands += e
        styles = draw + len(offsets) + len(commands)
        header = bytearray(20)
        header[2:4], header[4:6], header[6:8], header[8:10] = le16(page_table), le16(sub_table), le16(draw), le16(styles)
        header[12:14] = le16(20)
        header[16] = self.default_page
        return bytes(header) + sprites + table + body + subs_index + subs + offsets + commands + b''.join(self.styles)


WHITE, YELLOW, GREY, BLACK = (255, 255, 255), (255, 224, 64), (150, 150, 150), (0, 0, 0)


def font(name, colours):
    """Text colours for a font sprite, one palette each (GameScreen's palette files: an 8-byte
    header whose bytes 4-5 are the row width, then one row a palette)."""
    write(name + '.pal', b'PAL\0' + le16(6) + b'\0\0' + b''.join(bytes(c) + bytes(BLACK) for c in colours))


def menu02():
    """Language (page 0) and sound (page 1)."""
    m = Menu(0)
    m.sprite('/font.png', '/font.pal')
    m.style(0, 20, 2)
    m.style(0, 20, 2)
    m.style(0, 22, 4)
    heading = m.text(360, 24, 1, 0, 2, 0)
    name = m.text(360, 24, 35)
    sound = m.text(360, 24, 2, 0, 2, 0)
    choice = m.text(360, 24, 3)
    lit = [patch(name, 7, 1)]
    language = m.sub(leaf(0, 0, 360, 24, name, deco=2), lit)
    on_off = m.sub(leaf(0, 0, 360, 24, choice, deco=2), [patch(choice, 7, 1)])

    def language_item(i, **steps):
        return item(0, 150 + 40 * i, 360, 24, language, [patch(name, 5, i)],
                    [cmd('select', SET, i, 0), cmd('select', GO, 1)], handler=0, **steps)
    m.page(0, box(0, 0, 360, 400, [leaf(0, 80, 360, 24, heading),
                                   language_item(0, down=1), language_item(1, up=-1)]), keys=(33, 0))

    def sound_item(i, on, **steps):
        return item(0, 150 + 40 * i, 360, 24, on_off, [patch(choice, 4, 3 + i)],
                    [cmd('select', SET, on, 1), cmd('select', ACTION, 0)], **steps)
    m.page(1, box(0, 0, 360, 400, [leaf(0, 80, 360, 24, sound),
                                   sound_item(0, 1, down=1), sound_item(1, 0, up=-1)]), keys=(33, 0))
    return m


def label(m, element, y, text_id, arg=None, x=0, w=360, h=24, align=2, reg=None):
    """A line of text: a sub-layout reference whose own patches set the text id and argument."""
    own = [patch(element, 3, text_id, count=2)]
    if arg is not None:
        own.append(patch(element, 5, arg))
    if reg is not None:
        own.append(patch(element, 5, reg=reg))
    return item(x, y, w, h, m.show(element, w, h, align), own)


def entries(m, element, y, step, rows, keys=()):
    """A column of selectable lines: rows of (text id, commands, handler); up and down move."""
    sub = m.show(element, deco=2, highlight=[patch(element, 7, 1)])
    nodes = []
    for i, (text_id, cmds, handler) in enumerate(rows):
        steps = dict(up=-1 if i else 0, down=1 if i < len(rows) - 1 else 0)
        nodes.append(item(0, y + step * i, 360, 24, sub, [patch(element, 3, text_id, count=2)],
                          list(cmds) + list(keys), handler=handler, **steps))
    return nodes


def control(m, cmds, handler=255):
    """A selectable item that draws nothing: it gives a page its keys."""
    return item(0, 0, 0, 0, m.sub(box(0, 0, 0, 0, [])), (), cmds, handler=handler)


def fonts(m):
    """Sprites 1 to 3: the white font, the markers, the yellow font. Styles 0 and 2 (the title)
    are in the white font, 1 in the yellow one."""
    white = m.sprite('/font.png', '/font.pal')
    m.sprite('/marks.spr')
    yellow = m.sprite('/font.png', '/fontb.pal')
    m.style(white, 20, 2)
    m.style(yellow, 20, 2)
    m.style(white, 22, 4)
    return m.text(360, 24, 0), m.text(360, 24, 0, 0, 2, 1)


def menu01():
    """The main menu (screens 3, 4 and 11)."""
    m = Menu(0)
    m.sprite('/bubbles.spr')
    text, heading = fonts(m)
    m.sprite('/stats.spr')
    m.sprite('/heroes.spr')
    back = lambda page: cmd('back', GO, page)
    main = [(1, [cmd('select', GO, 3)], 255), (3, [cmd('select', GO, 2)], 255), (4, [cmd('select', GO, 13)], 255),
            (5, [cmd('select', GO, 9)], 255), (6, [cmd('select', SET, 3, 3), cmd('select', GO, 10)], 255),
            (7, [cmd('select', ACTION, 2)], 255), (8, [cmd('select', GO, 11)], 255), (9, [cmd('select', ACTION, 1)], 255)]
    m.page(0, box(0, 0, 360, 400, [label(m, heading, 40, 76)] + entries(m, text, 96, 32, main)), keys=(33, 0))
    resume = [(2, [cmd('select', SET, 1, 4), cmd('select', ACTION, 0)], 255)] + main
    m.page(1, box(0, 0, 360, 400, [label(m, heading, 30, 76)] + entries(m, text, 80, 30, resume)), keys=(33, 0))

    # options: music (regs[0], settings[1]), vibration (regs[1], settings[2]), language (regs[2], settings[0])
    name, value = m.text(160, 24, 0), m.text(140, 24, 0)
    setting = m.sub(box(0, 0, 360, 24, [leaf(30, 0, 150, 24, name, 0), leaf(190, 0, 140, 24, value, 2, 54)]),
                    [patch(value, 7, 1)])
    rows = [(10, 13, 0, 58), (11, 13, 1, 59), (12, 35, 2, 255)]
    options = []
    for i, (title, first, reg, handler) in enumerate(rows):
        options.append(item(0, 130 + 40 * i, 360, 24, setting,
                            [patch(name, 3, title, count=2), patch(value, 3, first, count=2), patch(value, 5, reg=reg)],
                            [cmd('left', DEC, reg), cmd('right', INC, reg), cmd('back', STORE_GO, 0)],
                            handler=handler, up=-1 if i else 0, down=1 if i < 2 else 0))
    m.page(2, box(0, 0, 360, 400, [label(m, heading, 50, 3)] + options), keys=(0, 26),
           binds=[(0, BOUND | WRAP | 2, 1), (1, BOUND | WRAP | 2, 2), (2, BOUND | WRAP | 2, 0)])

    # the hero: regs[106], its stats in regs[99] to regs[102]
    portrait, hero = m.frame(5, 0), m.text(200, 24, 37)
    bars = [m.frame(4, 0) for _ in range(4)]
    stats = [m.text(120, 20, 63 + i) for i in range(4)]
    card = m.sub(box(0, 0, 360, 300, [leaf(156, 0, 48, 48, portrait, 0), leaf(80, 60, 200, 24, hero, 2, 54)]
                     + [leaf(40, 110 + 30 * i, 120, 20, stats[i], 0) for i in range(4)]
                     + [leaf(180, 115 + 30 * i, 80, 10, bars[i], 0) for i in range(4)]), [patch(hero, 7, 1)])
    m.page(3, box(0, 0, 360, 400, [label(m, heading, 40, 15),
                                   item(0, 90, 360, 300, card,
                                        [patch(portrait, 2, reg=106), patch(hero, 5, reg=106)]
                                        + [patch(bars[i], 2, reg=r) for i, r in enumerate((100, 99, 101, 102))],
                                        [cmd('left', DEC, 106), cmd('right', INC, 106), cmd('select', GO, 4),
                                         back(0)], handler=0)]),
           binds=[(106, BOUND | WRAP | 4, 10)])

    modes = [(17, [cmd('select', SET, 1, 4), cmd('select', ACTION, 0)], 255),
             (18, [cmd('select', SET, 0, 4), cmd('select', ACTION, 0)], 255),
             (19, [cmd('select', SET, 3, 4), cmd('select', GO, 5)], 255)]
    m.page(4, box(0, 0, 360, 400, [label(m, heading, 50, 16)] + entries(m, text, 130, 40, modes, [back(3)])))
    worlds = [(21 + i, [cmd('select', ACTION, 0)], 53 + i) for i in range(4)]
    m.page(5, box(0, 0, 360, 400, [label(m, heading, 50, 20)] + entries(m, text, 120, 36, worlds, [back(4)])
                  + [label(m, text, 290, 62, 0)]))

    # reset: the question (11), then two pages that say what was done (6, 16)
    m.page(11, box(0, 0, 360, 400, [label(m, heading, 60, 25)]
                   + entries(m, text, 150, 40, [(26, [cmd('select', ACTION, 3)], 255),
                                                (27, [cmd('select', GO, 0)], 255)], [back(0)])))
    m.page(6, box(0, 0, 360, 400, [label(m, text, 150, 28), control(m, [back(0)], 3)]), keys=(33, 0),
           binds=[(124, 0, 3)])
    m.page(16, box(0, 0, 360, 400, [label(m, text, 150, 29), control(m, [back(0)], 57)]), keys=(33, 0),
           binds=[(125, 0, 3)])
    m.page(7, box(0, 0, 360, 400, [label(m, heading, 120, 30), label(m, text, 170, 31),
                                   control(m, [cmd('select', GO, 0), back(0)])]), keys=(33, 0))

    # the tables: 13 arcade (settings[70..74]), 8 story (settings[75..79]); 15 enters a name in 13
    rank, player, points = m.text(40, 24, 0), m.text(120, 24, 0), m.text(120, 24, 0)
    row = m.sub(box(0, 0, 360, 24, [leaf(50, 0, 40, 24, rank, 0), leaf(100, 0, 120, 24, player, 0),
                                    leaf(200, 0, 110, 24, points, 1)]))

    def table(title):
        return [label(m, heading, 50, title)] + [
            item(0, 110 + 34 * i, 360, 24, row, [patch(rank, 3, 67 + i, count=2), patch(player, 3, 50, count=2),
                                                  patch(player, 5, i), patch(points, 3, 45, count=2),
                                                  patch(points, 5, i)]) for i in range(5)]
    m.page(13, box(0, 0, 360, 400, table(32) + [control(m, [back(0)], 18)]))
    m.page(8, box(0, 0, 360, 400, table(33) + [control(m, [cmd('select', GO, 0), back(0)])]))
    m.page(15, box(0, 0, 360, 400, name_entry(m, heading, text, 72, 40)), keys=(33, 0),
           binds=[(121, 3, 0), (122, WRAP | 27, 0)])

    # help: topics (9), a topic's text (10): regs[0] title, regs[2] text, regs[3] its page
    topics = [(82 + i, [cmd('select', SET, i, 3), cmd('select', GO, 10)], 255) for i in range(3)]
    m.page(9, box(0, 0, 360, 400, [label(m, heading, 50, 5)] + entries(m, text, 130, 40, topics, [back(0)])))
    title, body = m.text(360, 24, 0, 0, 2, 1), m.wrapped(255, 250, 0)
    page = m.sub(box(0, 0, 360, 330, [leaf(0, 0, 360, 24, title), leaf(30, 40, 300, 135, body, 0)]))
    m.page(10, box(0, 0, 360, 400, [item(0, 30, 360, 330, page,
                                         [patch(title, 3, reg=0, count=2), patch(title, 5, reg=1),
                                          patch(body, 3, reg=2, count=2), patch(body, 5, reg=3)], [], handler=1)]),
           keys=(0, 26))
    return m


def menu03():
    """The in-game menu, drawn over the world (screens 5, 7, 9, 10 and 12)."""
    m = Menu(0)
    m.sprite('/levels.spr')
    text, heading = fonts(m)
    panel = m.rectangle(255, 255, (20, 30, 80), (255, 255, 255), (0, 0, 0))
    blank = m.text(32, 32, 0)
    back = leaf(30, 50, 300, 300, panel, 0)

    def page(number, nodes, **options):
        m.page(number, box(0, 0, 360, 400, [back] + nodes), **options)

    # pause: resume, restart, music (regs[0], settings[1]), vibration (regs[1], settings[2]), quit
    name, value = m.text(140, 24, 0), m.text(100, 24, 0)
    setting = m.sub(box(0, 0, 360, 24, [leaf(50, 0, 140, 24, name, 0), leaf(200, 0, 100, 24, value, 2, 54)]),
                    [patch(value, 7, 1)])
    plain = m.show(text, deco=2, highlight=[patch(text, 7, 1)])
    resume = cmd('back', ACTION, 0)
    rows = [(plain, [patch(text, 3, 2, count=2)], [cmd('select', ACTION, 0)], 255),
            (plain, [patch(text, 3, 3, count=2)], [cmd('select', ACTION, 2)], 255)]
    for reg, title, handler in ((0, 4, 55), (1, 5, 56)):
        rows.append((setting, [patch(name, 3, title, count=2), patch(value, 3, 7, count=2), patch(value, 5, reg=reg)],
                     [cmd('left', DEC, reg), cmd('right', INC, reg)], handler))
    rows.append((plain, [patch(text, 3, 6, count=2)], [cmd('select', ACTION, 1)], 255))
    page(1, [label(m, heading, 70, 1)] + [
        item(0, 120 + 40 * i, 360, 24, sub, own, cmds + [resume], handler=handler, up=-1 if i else 0,
             down=1 if i < len(rows) - 1 else 0) for i, (sub, own, cmds, handler) in enumerate(rows)],
         binds=[(0, BOUND | WRAP | 2, 1), (1, BOUND | WRAP | 2, 2)])

    page(2, [label(m, heading, 150, 9), control(m, [cmd('select', ACTION, 1)])], keys=(33, 0))
    page(3, [label(m, heading, 100, 9)] + entries(m, text, 180, 40, [(10, [cmd('select', ACTION, 2)], 255),
                                                                   (6, [cmd('select', ACTION, 1)], 255)]))
    choice = m.sub(leaf(0, 0, 360, 24, value, 2, 54), [patch(value, 7, 1)])
    page(5, [label(m, heading, 80, 13), label(m, text, 140, 14),
             item(0, 200, 360, 24, choice, [patch(value, 3, 15, count=2), patch(value, 5, reg=15)],
                  [cmd('left', DEC, 15), cmd('right', INC, 15), cmd('select', ACTION, 3)])],
         keys=(33, 0), binds=[(15, 3, 0)])
    done = [leaf(164, 120, 32, 32, blank, 0, 53), label(m, text, 170, 62, 0)]
    proceed = entries(m, text, 280, 40, [(10, [cmd('select', ACTION, 4)], 255)])
    page(8, [label(m, heading, 70, 11)] + done + proceed, keys=(33, 0))
    page(9, [label(m, heading, 70, 11), label(m, text, 200, 12)] + done[:1] + proceed, keys=(33, 0))
    page(10, [label(m, heading, 120, 22)] + proceed, keys=(33, 0))
    page(14, [label(m, heading, 120, 11)] + entries(m, text, 280, 40, [(10, [cmd('select', ACTION, 0)], 255)]),
         keys=(33, 0))
    page(15, [label(m, heading, 150, 9), control(m, [cmd('select', ACTION, 1)])], keys=(33, 0))

    # the story table (settings[75..79], shown through regs[20..24]) and its name entry (13)
    rank, player, points = m.text(40, 24, 0), m.text(100, 24, 0), m.number(7)
    row = m.sub(box(0, 0, 360, 24, [leaf(60, 0, 40, 24, rank, 0), leaf(110, 0, 100, 24, player, 0),
                                    leaf(220, 0, 80, 24, points, 0)]))
    page(12, [label(m, heading, 70, 18)] + [
        item(0, 120 + 34 * i, 360, 24, row, [patch(rank, 3, 67 + i, count=2), patch(player, 3, 50, count=2),
                                              patch(player, 5, i), patch(points, 5, reg=20 + i, count=4)])
        for i in range(5)]
         + [control(m, [], 70)], keys=(33, 0), binds=[(20 + i, BOUND, 75 + i) for i in range(5)])
    page(13, name_entry(m, heading, text, 19, 40), keys=(33, 0), binds=[(121, 3, 0), (122, WRAP | 27, 0)])
    return m


def name_entry(m, heading, text, title, handler):
    """Three letters (text 55 + position): 2 and 8 change the letter, 4 and 6 the position."""
    letter = m.text(30, 30, 0, 0, 1)
    letters = [item(0, 160, 360, 40, m.sub(leaf(120 + 40 * i, 0, 30, 30, letter, 2, 45 + i)),
                    [patch(letter, 3, 55, count=2), patch(letter, 5, i)]) for i in range(3)]
    return [label(m, heading, 60, title), label(m, text, 100, title + 1)] + letters + [
        control(m, [cmd('up', INC, 122), cmd('down', DEC, 122), cmd('left', DEC, 121), cmd('right', INC, 121)],
                handler)]


HEROES = [(60, 200, 60), (60, 120, 230), (240, 110, 200), (250, 150, 40)]


def menu_art():
    """The menus' sprites: rising bubbles, markers, stat bars, hero portraits, level markers."""
    bubbles = []
    for i in range(30):
        p = Pic(12, 12)
        if i % 12 >= 6:
            p.disc(6, 6, 5, 1).disc(6, 6, 3, 0).rect(3, 3, 2, 2, 1)
        else:
            r = i % 6
            p.rect(6 - r, 5, 2 * r + 1, 1, 1).rect(5, 6 - r, 1, 2 * r + 1, 1)
        bubbles.append(p)
    write('bubbles.spr', spr(bubbles, [[BLACK, (200, 240, 255)]]))
    marks = [Pic(16, 16).rect(0, 14, 16, 2, 1), Pic(16, 16).rect(0, 14, 16, 2, 1), Pic(16, 16).disc(8, 8, 6, 2),
             Pic(16, 16).arrow('right', 1), Pic(16, 16).frame(0, 0, 16, 16, 1), Pic(16, 16).frame(0, 0, 16, 16, 2),
             Pic(16, 16).disc(8, 8, 3, 1), Pic(16, 16).disc(8, 8, 4, 2)]
    write('marks.spr', spr(marks, [[BLACK, YELLOW, WHITE]]))
    bars = [Pic(80, 10).frame(0, 0, 80, 10, 5).rect(1, 1, 20 * (level + 1) - 2, 8, 1 + hero)
            for hero in range(4) for level in range(4)]
    write('stats.spr', spr(bars, [[BLACK] + HEROES + [WHITE]]))
    faces = [Pic(48, 48).disc(24, 26, 20, 1 + i % 4).rect(14, 18, 6, 6, 5).rect(28, 18, 6, 6, 5) for i in range(8)]
    write('heroes.spr', spr(faces, [[BLACK] + HEROES + [WHITE]]))
    done = [Pic(32, 32).disc(16, 16, 14, 1 + i % 4 if i < 4 else 5).rect(10, 10, 4, 4, 6).rect(18, 10, 4, 4, 6)
            for i in range(8)]
    write('levels.spr', spr(done, [[BLACK] + HEROES + [GREY, WHITE]]))


def soft_keys():
    """/m_sft: sequences 0-6 the soft-key icons, 7 and 8 up and down arrows, 9 and 10 left and right."""
    icons = []
    for i in range(7):
        p = Pic(20, 20).frame(0, 0, 20, 20, 1).rect(1, 1, 18, 18, 2)
        if i == 0:      # select
            p.disc(10, 10, 5, 1)
        elif i == 2:    # back
            p.blit(Pic(10, 10).arrow('left', 1), 5, 5)
        elif i == 6:    # pause
            p.rect(6, 5, 3, 10, 1).rect(11, 5, 3, 10, 1)
        else:
            p.rect(5, 5, 10, 10, 1)
        icons.append(p)
    arrows = [Pic(16, 12).arrow('up', 3), Pic(16, 12).arrow('down', 3),
              Pic(12, 16).arrow('left', 3), Pic(12, 16).arrow('right', 3)]
    animation('m_sft', icons + arrows, [[BLACK, WHITE, (40, 90, 160), YELLOW]], still(11))


def level(world, n):
    """A level as text: walls '1', platforms '2'..'4' every four rows (tiles are passed from
    below), the player 'P' on the floor, monsters 'a'..'d' on the platforms."""
    w, h = 32, 34
    rows = [['1'] + ['.'] * (w - 2) + ['1'] for _ in range(h)]
    rows[0] = rows[h - 1] = ['1'] * w
    spans = []
    for k, y in enumerate(range(h - 5, 3, -4)):
        parts = [(2, 13), (19, w - 2)] if (k + n + world) % 2 == 0 else [(8, w - 8)]
        for a, b in parts:
            rows[y][a:b] = [str(2 + k % 3)] * (b - a)
            spans.append((y - 1, a, b))
    rows[h - 2][3] = 'P'
    for i in range(3 + n):
        y, a, b = spans[(i * 5 + world) % len(spans)]
        rows[y][a + (i * 7 + world * 3) % (b - a)] = 'abcd'[(world + i) % 4]
    return '\n'.join(''.join(r) for r in rows) + '\n'


SOUNDS = ['theme', 'boss', 'death', 'fire', 'jump', 'lose', 'pickup', 'pop', 'start', 'unlocked', 'win']


def wav(pitch, seconds):
    """A plain tone: 8 kHz, 8-bit mono PCM."""
    samples = bytes(128 + int(60 * math.sin(2 * math.pi * pitch * i / 8000)) for i in range(int(8000 * seconds)))
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    return (b'RIFF' + le32(36 + len(samples)) + b'WAVEfmt ' + le32(16) + fmt
            + b'data' + le32(len(samples)) + samples)


def main():
    os.makedirs(OUT, exist_ok=True)
    write('sintab.bin', sintab())
    write('atan.bin', atan())
    write('font.png', png(1, 1, b'\0', [WHITE, BLACK]))
    font('font', [WHITE, YELLOW, GREY, BLACK, (255, 80, 60)])
    font('fontb', [YELLOW, WHITE, GREY, BLACK, (255, 80, 60)])
    menu_art()
    soft_keys()
    write('menu02.bin', menu02().build())
    write('menu01.bin', menu01().build())
    write('menu03.bin', menu03().build())
    for world in (0, 1, 2, 3, 7, 8, 9, 10):
        with open(os.path.join(OUT, 'level%d.txt' % world), 'w') as f:
            f.write('\n'.join(level(world, n) for n in range(3)))
    import world_art
    world_art.make()
    for i, name in enumerate(SOUNDS):
        write(name + '.wav', wav(220 + 55 * i, 0.5 if i == 0 else 0.2))


if __name__ == '__main__':
    main()
