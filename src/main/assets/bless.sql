INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 1, '1', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 1, '3', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (190, 1, '1', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (200, 1, '2', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (230, 1, '3', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (400, 1, '1', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (430, 1, '1', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (430, 1, '4', 0);
