"""Placeholder art of the world (sprites, HUD, tiles), written by make_resources.py."""


def make():
    pass
