"""Placeholder art of the world (sprites, HUD, tiles), written by make_resources.py.

Sprite palettes share one layout: 0 transparent, 1 outline, 2 body, 3 white, 4 dark, 5 red,
6 light (bubble fill or highlight), 7 bubble edge. Tile palettes: 0 background, 1 its pattern,
2 mortar, 3 shadow, 4 base, 5 highlight, 6 second base.
"""
import math

NONE, BLACK, WHITE, DARK, RED = (0, 0, 0), (20, 20, 30), (255, 255, 255), (40, 30, 50), (230, 50, 50)
YELLOW, CYAN, PURPLE = (250, 210, 50), (90, 210, 230), (160, 90, 220)
HEROES = [(80, 200, 60), (60, 120, 230), (240, 120, 190), (245, 150, 40)]
MONSTERS = [(210, 70, 50), (150, 80, 200), (220, 190, 40), (60, 180, 190), (130, 130, 140)]
WORLDS = {0: (90, 130, 200), 1: (200, 100, 60), 2: (80, 170, 90), 3: (170, 100, 200),
          7: (200, 180, 70), 8: (70, 170, 180), 9: (150, 150, 160), 10: (220, 110, 140)}


def shade(c, f):
    return tuple(min(255, int(v * f)) for v in c)


def mix(c, d, f):
    return tuple(int(a + (b - a) * f) for a, b in zip(c, d))


def pal(body, light=(215, 240, 255), edge=(120, 190, 240)):
    return [NONE, BLACK, body, WHITE, DARK, RED, light, edge]


def blob(p, cx, cy, r, c):
    return p.disc(cx, cy, r, 1).disc(cx, cy, r - 1, c)


def box(p, x, y, w, h, c):
    return p.rect(x, y, w, h, c).frame(x, y, w, h, 1)


def diamond(p, cx, cy, r, c):
    for i in range(p.w * p.h):
        if abs(i % p.w - cx) + abs(i // p.w - cy) <= r:
            p.p[i] = c
    return p


def eyes(p, xs, y, s, k=3):
    """Eyes of k pixels at the given left edges, pupils looking toward s (1 right, -1 left, 0 front)."""
    for x in xs:
        p.rect(x, y, k, k + 1, 3).rect(x + max(0, min(k - 1, (k - 1) // 2 + s)), y + 1, 1, k - 1, 4)
    return p


def bevel(p, x, y, w, h, base=4):
    """A block with a light top-left edge, a shadowed bottom-right edge and a mortar line."""
    p.rect(x, y, w, h, 2).rect(x, y, w - 1, h - 1, 5).rect(x + 1, y + 1, w - 2, h - 2, 3)
    return p.rect(x + 1, y + 1, w - 3, h - 3, base)


def hero(p, s, pose='stand', step=0):
    """A round character on a 32x32 frame, feet on row 27, facing s (1 right, -1 left)."""
    dy = -3 if pose == 'jump' else 0
    if pose == 'fall':
        p.rect(5, 5, 3, 7, 1).rect(24, 5, 3, 7, 1)
    blob(p, 16, 16 + dy, 10, 2).disc(16 - 4 * s, 11 + dy, 2, 6)
    for fx in (8 + step, 19 - step):
        p.rect(fx, 25 + dy, 5, 3, 1)
    if pose == 'hurt':
        p.rect(16 + 2 * s - 1, 12, 3, 1, 4).rect(16 + 7 * s - 1, 12, 3, 1, 4).rect(16 + 5 * s - 2, 19, 4, 2, 5)
    else:
        eyes(p, [16 + 2 * s - 1, 16 + 7 * s - 1], 10 + dy, s)
    if pose == 'blow':
        p.disc(16 + 8 * s, 19 + dy, 3, 1).disc(16 + 8 * s, 19 + dy, 2, 5)
    return p


def monster(p, cx, bot, n, s, step=0, body=2):
    """A boxy monster of half-width n, feet on row bot, facing s (0 front)."""
    leg = max(1, n // 4)
    top = bot - leg - n * 8 // 5
    box(p, cx - n, top, 2 * n, bot - leg - top + 1, body)
    p.rect(cx - n + 1, top - leg, leg, leg, 1).rect(cx + n - 1 - leg, top - leg, leg, leg, 1)
    for lx in (cx - n + 2 + step, cx + n - 2 - leg - step):
        p.rect(lx, bot - leg + 1, leg + 1, leg, 1)
    k = 3 if n > 6 else 2
    eyes(p, [cx - n // 2 + s * (n // 4) - k // 2, cx + n // 2 + s * (n // 4) - k // 2], top + n // 3, s, k)
    return p.rect(cx - n // 3 + s * (n // 4), top + n, 2 * (n // 3) + 1, max(1, n // 5), 4)


def bubble(p, r, edge=7):
    p.disc(16, 16, r, edge).disc(16, 16, r - 1, 6).disc(16, 16, r - 3, 0)
    return p.disc(16 - r // 2, 16 - r // 2, 2, 3)


def burst(p, edge=7):
    for a in range(8):
        p.disc(16 + round(11 * math.cos(a * math.pi / 4)), 16 + round(11 * math.sin(a * math.pi / 4)), 2, edge)
    return p


def wpal(c):
    return [shade(c, .13), shade(c, .2), shade(c, .3), shade(c, .6), c, mix(c, WHITE, .5), mix(c, YELLOW, .4)]


def make():
    from make_resources import Pic, animation, still, png, write

    def stills(name, frames, palettes):
        animation(name, frames, palettes, still(len(frames)))

    # HUD: power-ups, then the heroes' heads; and the bar behind it
    icons = [blob(Pic(20, 20), 10, 10, 8, 6).rect(6, 9, 8, 2, 3), blob(Pic(20, 20), 10, 10, 8, 5).disc(7, 7, 2, 3),
             blob(Pic(20, 20), 10, 10, 8, 7).rect(9, 5, 2, 6, 4).rect(9, 9, 5, 2, 4),
             diamond(diamond(Pic(20, 20), 10, 10, 9, 1), 10, 10, 7, 8),
             box(Pic(20, 20), 3, 3, 14, 14, 6).rect(7, 7, 6, 6, 5)]
    heads = [eyes(blob(Pic(20, 20), 10, 11, 8, 9 + i), [6, 11], 7, 0) for i in range(4)]
    stills('hud', icons + heads, [[NONE, BLACK, (150, 150, 150), WHITE, DARK, RED, YELLOW, CYAN, PURPLE] + HEROES])
    bar = [1] * 360 + [0] * 360 * 19 + [3] * 360 + [2] * 360
    write('strip.png', png(360, 22, bar, [(20, 20, 45), (45, 45, 80), (90, 90, 140), (190, 190, 235)], False))

    # fruit, gems and coins
    fruit = [(230, 40, 40), (250, 150, 30), (240, 220, 40), (150, 220, 60), (130, 60, 180), (250, 120, 160),
             (200, 40, 90), (90, 160, 230)]
    stills('items', [blob(Pic(24, 24), 12, 14, 10, 5 + i).disc(8, 11, 2, 3).rect(11, 1, 2, 4, 2).rect(13, 2, 4, 2, 2)
                     for i in range(8)], [[NONE, BLACK, (60, 150, 40), WHITE, DARK] + fruit])
    coins = [box(Pic(12, 12), 6 - w // 2, 1, w, 10, 2) for w in (10, 6, 2, 6)]
    gems = [diamond(diamond(Pic(16, 16), 8, 8, 7, 1), 8, 8, 6, 5 + i).rect(6, 5, 2, 2, 3) for i in range(5)]
    stills('pck', coins + gems, [[NONE, BLACK, YELLOW, WHITE, DARK, RED, (60, 200, 90), (70, 130, 240), PURPLE, CYAN]])

    # doors, exits and the unused boxes
    doors = []
    for i in range(8):
        p, lw = box(Pic(32, 48), 0, 0, 32, 48, 5), 30 - 4 * i
        box(p, 1, 1, lw, 47, 2)
        if lw > 8:
            p.rect(4, 6, lw - 6, 14, 3).rect(4, 26, lw - 6, 16, 3).rect(lw - 4, 22, 2, 3, 4)
        doors.append(p)
    stills('door', doors, [[NONE, BLACK, c, shade(c, .7), YELLOW, (15, 10, 20)] for c in
                           [(150, 95, 50), (190, 60, 50), (60, 100, 190), (60, 150, 70), (140, 140, 150)]])
    stills('de', [box(box(Pic(32, 48), 0, 0, 32, 48, 2), 5, 8, 22, 40, c) for c in (3, 4)],
           [[NONE, BLACK, (120, 120, 130), (25, 20, 35), YELLOW]])
    for name, c in (('hd', (200, 90, 90)), ('hde', (90, 200, 120)), ('b_sw', (200, 180, 80)), ('cg', (110, 120, 210))):
        stills(name, [box(Pic(32, 32), 2, 2, 28, 28, 2).rect(6, 6, 4 * i + 4, 4, 3) for i in range(5)],
               [[NONE, BLACK, c, WHITE]])
    marks = [Pic(24, 24) for _ in range(9)]
    for i, p in enumerate(marks):
        box(p, 0, 0, 24, 24, 2)
        if i == 0:
            p.disc(12, 12, 6, 5)
        elif i == 1:
            p.rect(10, 5, 4, 14, 6).rect(5, 10, 14, 4, 6)
        elif i == 2:
            p.rect(6, 6, 12, 12, 7)
        else:
            for d in range(i - 2):
                p.rect(3 + 3 * d, 10, 2, 4, 3)
    stills('ui', marks, [[NONE, BLACK, (40, 80, 150), WHITE, DARK, YELLOW, RED, (60, 200, 90)]])

    # heroes, their bubbles and the chase pictures
    poses = [('stand', 0), ('walk', 2), ('walk', -2), ('jump', 0), ('fall', 0), ('blow', 0), ('hurt', 0)]
    frames = [hero(Pic(32, 32), s, pose, step) for s in (1, -1) for pose, step in poses]
    seqs = [(False, 1, {0: [0], 4: [7]}), (True, 4, {0: [1, 2], 4: [8, 9]})] + \
           [(False, 1, {0: [f], 4: [f + 7]}) for f in range(3, 7)]
    rings = [bubble(Pic(32, 32), 12), bubble(Pic(32, 32), 11), bubble(Pic(32, 32), 12).rect(14, 4, 4, 1, 3),
             bubble(Pic(32, 32), 12).rect(4, 14, 1, 4, 3), burst(Pic(32, 32))]
    for i, c in enumerate(HEROES):
        animation('char%d' % i, frames, [pal(c, mix(c, WHITE, .6), c)], seqs)
        animation('bb%d' % i, rings, [pal(c, mix(c, WHITE, .75), c)],
                  [(True, 3, {6: [0, 1]}), (True, 6, {6: [2, 3]}), (False, 2, {6: [4]})])
    stills('chase', [hero(Pic(32, 32), 1, 'walk', 2), hero(Pic(32, 32), 1, 'walk', -2),
                     hero(Pic(32, 32), -1, 'jump'), hero(Pic(32, 32), 1, 'hurt')],
           [pal(c, mix(c, WHITE, .6), c) for c in HEROES])

    # monsters, walking (even numbers) and trapped in a bubble (odd numbers)
    for i, c in enumerate(MONSTERS):
        walk = [monster(Pic(32, 32), 16, 27, 10, s, step) for s in (1, -1) for step in (2, -2)]
        more = [monster(Pic(32, 32), 16, 27, 10, 0), monster(Pic(32, 32), 16, 27, 10, 0, 2),
                monster(Pic(32, 32), 16, 27, 10, 0, body=5), monster(Pic(32, 32), 16, 27, 8, 0),
                monster(Pic(32, 32), 16, 27, 11, 1)]
        animation('en%02d' % (2 * i), walk + more, [pal(c)], [(True, 4, {0: [0, 1], 4: [2, 3]})] +
                  [(False, 1, {6: [4 + f]}) for f in range(5)])
        if i < 4:
            trapped = [monster(bubble(Pic(32, 32), r, e), 16, 23, 6, 0, body=b) for r, e, b in
                       ((12, 7, 2), (11, 7, 2), (12, 5, 2), (11, 5, 5), (12, 7, 5), (10, 7, 2))]
            animation('en%02d' % (2 * i + 1), trapped + [burst(monster(Pic(32, 32), 16, 23, 6, 0))], [pal(c)],
                      [(True, 6, {6: [0, 1]})] + [(False, 1, {6: [2 + f]}) for f in range(5)])

    # each world's tiles and its four small decorations
    for n, c in WORLDS.items():
        p = Pic(16, 80)
        for i in range(256):
            p.p[i] = 1 if (i % 16 + 3 * (i // 16)) % 8 == 0 else 0
        for x in (0, 8):
            bevel(bevel(p, x, 16, 8, 8), x - 4, 24, 8, 8)
        bevel(p, 12, 24, 8, 8)
        bevel(p, 0, 32, 16, 16).frame(4, 36, 8, 8, 3)
        bevel(bevel(p, 0, 48, 16, 16), 3, 51, 10, 10, 6)
        for x, y in ((0, 64), (8, 64), (0, 72), (8, 72)):
            bevel(p, x, y, 8, 8, 6 if (x + y) % 16 else 4)
        write('tiles%d.png' % n, png(16, 80, p.p, wpal(c), False))
        stills('ma%d' % n, [bevel(Pic(16, 16), 0, 0, 16, 16), blob(Pic(16, 16), 8, 8, 7, 5),
                            diamond(Pic(16, 16), 8, 8, 7, 6), bevel(Pic(16, 16), 0, 8, 16, 8)], [[NONE] + wpal(c)[1:]])
