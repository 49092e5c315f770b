-- Bible database, run once by helpers.VerseRepository when the database is first created.
-- Statements end with a semicolon outside quotes; lines starting with two dashes are comments.
-- books: _id is the book number (1-66, canonical order; 1-39 Old Testament), with its chapter count.
-- verses: the stored text (King James Version, public domain) of a few chapters, with an optional
-- heading and commentary, and the reader's own data: mark colour code (0 = none), favourite flag,
-- note and note date.

CREATE TABLE books (
    _id INTEGER PRIMARY KEY,
    nombre TEXT NOT NULL,
    chapters INTEGER NOT NULL
);

CREATE TABLE verses (
    _id INTEGER PRIMARY KEY,
    libro INTEGER NOT NULL REFERENCES books (_id),
    capitulo INTEGER NOT NULL,
    numero INTEGER NOT NULL,
    texto TEXT NOT NULL,
    heading TEXT,
    commentary TEXT,
    bis INTEGER NOT NULL DEFAULT 0,
    mark INTEGER NOT NULL DEFAULT 0,
    favorite INTEGER NOT NULL DEFAULT 0,
    notas TEXT,
    date TEXT
);

CREATE UNIQUE INDEX verses_reference ON verses (libro, capitulo, numero);

INSERT INTO books (_id, nombre, chapters) VALUES
(1, 'Genesis', 50), (2, 'Exodus', 40), (3, 'Leviticus', 27), (4, 'Numbers', 36),
(5, 'Deuteronomy', 34), (6, 'Joshua', 24), (7, 'Judges', 21), (8, 'Ruth', 4),
(9, '1 Samuel', 31), (10, '2 Samuel', 24), (11, '1 Kings', 22), (12, '2 Kings', 25),
(13, '1 Chronicles', 29), (14, '2 Chronicles', 36), (15, 'Ezra', 10), (16, 'Nehemiah', 13),
(17, 'Esther', 10), (18, 'Job', 42), (19, 'Psalms', 150), (20, 'Proverbs', 31),
(21, 'Ecclesiastes', 12), (22, 'Song of Solomon', 8), (23, 'Isaiah', 66), (24, 'Jeremiah', 52),
(25, 'Lamentations', 5), (26, 'Ezekiel', 48), (27, 'Daniel', 12), (28, 'Hosea', 14),
(29, 'Joel', 3), (30, 'Amos', 9), (31, 'Obadiah', 1), (32, 'Jonah', 4),
(33, 'Micah', 7), (34, 'Nahum', 3), (35, 'Habakkuk', 3), (36, 'Zephaniah', 3),
(37, 'Haggai', 2), (38, 'Zechariah', 14), (39, 'Malachi', 4),
(40, 'Matthew', 28), (41, 'Mark', 16), (42, 'Luke', 24), (43, 'John', 21),
(44, 'Acts', 28), (45, 'Romans', 16), (46, '1 Corinthians', 16), (47, '2 Corinthians', 13),
(48, 'Galatians', 6), (49, 'Ephesians', 6), (50, 'Philippians', 4), (51, 'Colossians', 4),
(52, '1 Thessalonians', 5), (53, '2 Thessalonians', 3), (54, '1 Timothy', 6), (55, '2 Timothy', 4),
(56, 'Titus', 3), (57, 'Philemon', 1), (58, 'Hebrews', 13), (59, 'James', 5),
(60, '1 Peter', 5), (61, '2 Peter', 3), (62, '1 John', 5), (63, '2 John', 1),
(64, '3 John', 1), (65, 'Jude', 1), (66, 'Revelation', 22);

-- Genesis 1
INSERT INTO verses (libro, capitulo, numero, texto) VALUES
(1, 1, 1, 'In the beginning God created the heaven and the earth.'),
(1, 1, 2, 'And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.'),
(1, 1, 3, 'And God said, Let there be light: and there was light.'),
(1, 1, 4, 'And God saw the light, that it was good: and God divided the light from the darkness.'),
(1, 1, 5, 'And God called the light Day, and the darkness he called Night. And the evening and the morning were the first day.'),
(1, 1, 6, 'And God said, Let there be a firmament in the midst of the waters, and let it divide the waters from the waters.'),
(1, 1, 7, 'And God made the firmament, and divided the waters which were under the firmament from the waters which were above the firmament: and it was so.'),
(1, 1, 8, 'And God called the firmament Heaven. And the evening and the morning were the second day.'),
(1, 1, 9, 'And God said, Let the waters under the heaven be gathered together unto one place, and let the dry land appear: and it was so.'),
(1, 1, 10, 'And God called the dry land Earth; and the gathering together of the waters called he Seas: and God saw that it was good.'),
(1, 1, 11, 'And God said, Let the earth bring forth grass, the herb yielding seed, and the fruit tree yielding fruit after his kind, whose seed is in itself, upon the earth: and it was so.'),
(1, 1, 12, 'And the earth brought forth grass, and herb yielding seed after his kind, and the tree yielding fruit, whose seed was in itself, after his kind: and God saw that it was good.'),
(1, 1, 13, 'And the evening and the morning were the third day.'),
(1, 1, 14, 'And God said, Let there be lights in the firmament of the heaven to divide the day from the night; and let them be for signs, and for seasons, and for days, and years:'),
(1, 1, 15, 'And let them be for lights in the firmament of the heaven to give light upon the earth: and it was so.'),
(1, 1, 16, 'And God made two great lights; the greater light to rule the day, and the lesser light to rule the night: he made the stars also.'),
(1, 1, 17, 'And God set them in the firmament of the heaven to give light upon the earth,'),
(1, 1, 18, 'And to rule over the day and over the night, and to divide the light from the darkness: and God saw that it was good.'),
(1, 1, 19, 'And the evening and the morning were the fourth day.'),
(1, 1, 20, 'And God said, Let the waters bring forth abundantly the moving creature that hath life, and fowl that may fly above the earth in the open firmament of heaven.'),
(1, 1, 21, 'And God created great whales, and every living creature that moveth, which the waters brought forth abundantly, after their kind, and every winged fowl after his kind: and God saw that it was good.'),
(1, 1, 22, 'And God blessed them, saying, Be fruitful, and multiply, and fill the waters in the seas, and let fowl multiply in the earth.'),
(1, 1, 23, 'And the evening and the morning were the fifth day.'),
(1, 1, 24, 'And God said, Let the earth bring forth the living creature after his kind, cattle, and creeping thing, and beast of the earth after his kind: and it was so.'),
(1, 1, 25, 'And God made the beast of the earth after his kind, and cattle after their kind, and every thing that creepeth upon the earth after his kind: and God saw that it was good.'),
(1, 1, 26, 'And God said, Let us make man in our image, after our likeness: and let them have dominion over the fish of the sea, and over the fowl of the air, and over the cattle, and over all the earth, and over every creeping thing that creepeth upon the earth.'),
(1, 1, 27, 'So God created man in his own image, in the image of God created he him; male and female created he them.'),
(1, 1, 28, 'And God blessed them, and God said unto them, Be fruitful, and multiply, and replenish the earth, and subdue it: and have dominion over the fish of the sea, and over the fowl of the air, and over every living thing that moveth upon the earth.'),
(1, 1, 29, 'And God said, Behold, I have given you every herb bearing seed, which is upon the face of all the earth, and every tree, in the which is the fruit of a tree yielding seed; to you it shall be for meat.'),
(1, 1, 30, 'And to every beast of the earth, and to every fowl of the air, and to every thing that creepeth upon the earth, wherein there is life, I have given every green herb for meat: and it was so.'),
(1, 1, 31, 'And God saw every thing that he had made, and, behold, it was very good. And the evening and the morning were the sixth day.');

-- Psalm 23
INSERT INTO verses (libro, capitulo, numero, texto) VALUES
(19, 23, 1, 'The LORD is my shepherd; I shall not want.'),
(19, 23, 2, 'He maketh me to lie down in green pastures: he leadeth me beside the still waters.'),
(19, 23, 3, 'He restoreth my soul: he leadeth me in the paths of righteousness for his name''s sake.'),
(19, 23, 4, 'Yea, though I walk through the valley of the shadow of death, I will fear no evil: for thou art with me; thy rod and thy staff they comfort me.'),
(19, 23, 5, 'Thou preparest a table before me in the presence of mine enemies: thou anointest my head with oil; my cup runneth over.'),
(19, 23, 6, 'Surely goodness and mercy shall follow me all the days of my life: and I will dwell in the house of the LORD for ever.');

-- Matthew 5:1-12
INSERT INTO verses (libro, capitulo, numero, texto) VALUES
(40, 5, 1, 'And seeing the multitudes, he went up into a mountain: and when he was set, his disciples came unto him:'),
(40, 5, 2, 'And he opened his mouth, and taught them, saying,'),
(40, 5, 3, 'Blessed are the poor in spirit: for theirs is the kingdom of heaven.'),
(40, 5, 4, 'Blessed are they that mourn: for they shall be comforted.'),
(40, 5, 5, 'Blessed are the meek: for they shall inherit the earth.'),
(40, 5, 6, 'Blessed are they which do hunger and thirst after righteousness: for they shall be filled.'),
(40, 5, 7, 'Blessed are the merciful: for they shall obtain mercy.'),
(40, 5, 8, 'Blessed are the pure in heart: for they shall see God.'),
(40, 5, 9, 'Blessed are the peacemakers: for they shall be called the children of God.'),
(40, 5, 10, 'Blessed are they which are persecuted for righteousness'' sake: for theirs is the kingdom of heaven.'),
(40, 5, 11, 'Blessed are ye, when men shall revile you, and persecute you, and shall say all manner of evil against you falsely, for my sake.'),
(40, 5, 12, 'Rejoice, and be exceeding glad: for great is your reward in heaven: for so persecuted they the prophets which were before you.');

-- John 3
INSERT INTO verses (libro, capitulo, numero, texto) VALUES
(43, 3, 1, 'There was a man of the Pharisees, named Nicodemus, a ruler of the Jews:'),
(43, 3, 2, 'The same came to Jesus by night, and said unto him, Rabbi, we know that thou art a teacher come from God: for no man can do these miracles that thou doest, except God be with him.'),
(43, 3, 3, 'Jesus answered and said unto him, Verily, verily, I say unto thee, Except a man be born again, he cannot see the kingdom of God.'),
(43, 3, 4, 'Nicodemus saith unto him, How can a man be born when he is old? can he enter the second time into his mother''s womb, and be born?'),
(43, 3, 5, 'Jesus answered, Verily, verily, I say unto thee, Except a man be born of water and of the Spirit, he cannot enter into the kingdom of God.'),
(43, 3, 6, 'That which is born of the flesh is flesh; and that which is born of the Spirit is spirit.'),
(43, 3, 7, 'Marvel not that I said unto thee, Ye must be born again.'),
(43, 3, 8, 'The wind bloweth where it listeth, and thou hearest the sound thereof, but canst not tell whence it cometh, and whither it goeth: so is every one that is born of the Spirit.'),
(43, 3, 9, 'Nicodemus answered and said unto him, How can these things be?'),
(43, 3, 10, 'Jesus answered and said unto him, Art thou a master of Israel, and knowest not these things?'),
(43, 3, 11, 'Verily, verily, I say unto thee, We speak that we do know, and testify that we have seen; and ye receive not our witness.'),
(43, 3, 12, 'If I have told you earthly things, and ye believe not, how shall ye believe, if I tell you of heavenly things?'),
(43, 3, 13, 'And no man hath ascended up to heaven, but he that came down from heaven, even the Son of man which is in heaven.'),
(43, 3, 14, 'And as Moses lifted up the serpent in the wilderness, even so must the Son of man be lifted up:'),
(43, 3, 15, 'That whosoever believeth in him should not perish, but have eternal life.'),
(43, 3, 16, 'For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him should not perish, but have everlasting life.'),
(43, 3, 17, 'For God sent not his Son into the world to condemn the world; but that the world through him might be saved.'),
(43, 3, 18, 'He that believeth on him is not condemned: but he that believeth not is condemned already, because he hath not believed in the name of the only begotten Son of God.'),
(43, 3, 19, 'And this is the condemnation, that light is come into the world, and men loved darkness rather than light, because their deeds were evil.'),
(43, 3, 20, 'For every one that doeth evil hateth the light, neither cometh to the light, lest his deeds should be reproved.'),
(43, 3, 21, 'But he that doeth truth cometh to the light, that his deeds may be made manifest, that they are wrought in God.'),
(43, 3, 22, 'After these things came Jesus and his disciples into the land of Judaea; and there he tarried with them, and baptized.'),
(43, 3, 23, 'And John also was baptizing in Aenon near to Salim, because there was much water there: and they came, and were baptized.'),
(43, 3, 24, 'For John was not yet cast into prison.'),
(43, 3, 25, 'Then there arose a question between some of John''s disciples and the Jews about purifying.'),
(43, 3, 26, 'And they came unto John, and said unto him, Rabbi, he that was with thee beyond Jordan, to whom thou barest witness, behold, the same baptizeth, and all men come to him.'),
(43, 3, 27, 'John answered and said, A man can receive nothing, except it be given him from heaven.'),
(43, 3, 28, 'Ye yourselves bear me witness, that I said, I am not the Christ, but that I am sent before him.'),
(43, 3, 29, 'He that hath the bride is the bridegroom: but the friend of the bridegroom, which standeth and heareth him, rejoiceth greatly because of the bridegroom''s voice: this my joy therefore is fulfilled.'),
(43, 3, 30, 'He must increase, but I must decrease.'),
(43, 3, 31, 'He that cometh from above is above all: he that is of the earth is earthly, and speaketh of the earth: he that cometh from heaven is above all.'),
(43, 3, 32, 'And what he hath seen and heard, that he testifieth; and no man receiveth his testimony.'),
(43, 3, 33, 'He that hath received his testimony hath set to his seal that God is true.'),
(43, 3, 34, 'For he whom God hath sent speaketh the words of God: for God giveth not the Spirit by measure unto him.'),
(43, 3, 35, 'The Father loveth the Son, and hath given all things into his hand.'),
(43, 3, 36, 'He that believeth on the Son hath everlasting life: and he that believeth not the Son shall not see life; but the wrath of God abideth on him.');

-- Headings (shown above a verse) and commentary (HTML, shown below a verse) on a few verses.
UPDATE verses SET heading = 'The creation', commentary = '<b>In the beginning</b>: the Bible opens with God as the maker of all that is. The same words open the Gospel of John (<i>John 1:1</i>).' WHERE libro = 1 AND capitulo = 1 AND numero = 1;
UPDATE verses SET heading = 'The creation of man', commentary = 'The plural <i>Let us make</i> has long been read as a deliberation of God with himself.' WHERE libro = 1 AND capitulo = 1 AND numero = 26;
UPDATE verses SET heading = 'The Lord is my shepherd', commentary = 'A psalm of David. The shepherd image runs through the whole psalm and returns in <i>John 10:11</i>.' WHERE libro = 19 AND capitulo = 23 AND numero = 1;
UPDATE verses SET heading = 'The Beatitudes' WHERE libro = 40 AND capitulo = 5 AND numero = 1;
UPDATE verses SET commentary = '<b>Poor in spirit</b>: those who know their need of God.' WHERE libro = 40 AND capitulo = 5 AND numero = 3;
UPDATE verses SET heading = 'Jesus and Nicodemus' WHERE libro = 43 AND capitulo = 3 AND numero = 1;
UPDATE verses SET commentary = 'Often called the Gospel in one verse: the love of God, the gift of the Son, and life for all who believe.' WHERE libro = 43 AND capitulo = 3 AND numero = 16;
UPDATE verses SET heading = 'John the Baptist speaks of Jesus' WHERE libro = 43 AND capitulo = 3 AND numero = 22;
