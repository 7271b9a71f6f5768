create table if not exists libfile9(jdrq date, author varchar(50), keyword varchar(100), f13 varchar(100), title varchar(500),
  tzm varchar(2000), mj int, bgqx int, flh varchar(50), f14 varchar(50), pagenum int, ztc varchar(200), documentcount int,
  f1 varchar(100), f2 varchar(10), f3 varchar(20), f4 varchar(20), f5 int, f6 varchar(50), f7 varchar(50), f8 varchar(500),
  f9 varchar(20), f10 varchar(100), f11 varchar(50), f12 varchar(500));
